/*
 * Runnable that shows alert 0 with no extra text through the callback's profile activity.
 */
package com.lanretia.ladychat;

class ProfileErrorTask implements Runnable {
    final ProfileCallback callback;

    ProfileErrorTask(ProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.profileActivity.showAlert(0, null);
    }
};
