package com.lanretia.ladychat;

/**
 * Calls restorePhotos with the stored url. Any exception is swallowed.
 */
class ProfileLoadRunnable implements Runnable {
    final ProfileActivity profileActivity;
    final String url;

    ProfileLoadRunnable(ProfileActivity activity, String string) {
        profileActivity = activity;
        url = string;
    }

    @Override
    public void run() {
        try {
            profileActivity.restorePhotos(url);
        } catch(Exception e) {
        }
    }
}
