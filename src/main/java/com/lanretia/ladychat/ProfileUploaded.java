package com.lanretia.ladychat;

/**
 * Posted by onProfileSaved once the profile is saved; closes the screen if the photo list is saved
 * too.
 */
class ProfileUploaded implements Runnable {
    final ProfileActivity profileActivity;

    ProfileUploaded(ProfileActivity activity) {
        profileActivity = activity;
    }

    @Override
    public void run() {
        profileActivity.finishIfDone();
    }
}
