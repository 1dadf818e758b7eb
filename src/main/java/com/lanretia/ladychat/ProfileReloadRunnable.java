package com.lanretia.ladychat;

/**
 * Shows message 0 with no extra text. This is the same call that ProfileUpdateRunnable makes.
 */
class ProfileReloadRunnable implements Runnable {
    final ProfileActivity profileActivity;

    ProfileReloadRunnable(ProfileActivity activity) {
        profileActivity = activity;
    }

    @Override
    public void run() {
        profileActivity.showAlert(0, null);
    }
};
