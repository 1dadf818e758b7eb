package com.lanretia.ladychat;

/**
 * Shows message 0 with no extra text. This is the same call that ProfileErrorTask makes.
 */
class NoConnectionAlertRunnable implements Runnable {
    final ProfileActivity profileActivity;

    NoConnectionAlertRunnable(ProfileActivity activity) {
        profileActivity = activity;
    }

    @Override
    public void run() {
        profileActivity.showAlert(0, null);
    }
};
