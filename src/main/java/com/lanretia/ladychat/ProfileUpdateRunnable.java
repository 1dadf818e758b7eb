package com.lanretia.ladychat;

/**
 * ProfileCallback.onFailure posts this to the UI thread to show message 0.
 */
class ProfileUpdateRunnable implements Runnable {
    final ProfileCallback callback;

    ProfileUpdateRunnable(ProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.profileActivity.showAlert(0, null);
    }
};
