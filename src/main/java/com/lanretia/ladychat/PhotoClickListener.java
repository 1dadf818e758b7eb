/*
 * Click handler that forwards any click to the profile activity's tapPhoto with a null view and
 * swallows any exception it throws.
 */
package com.lanretia.ladychat;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final ProfileActivity profileActivity;

    PhotoClickListener(ProfileActivity activity) {
        profileActivity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            profileActivity.tapPhoto(null);
        } catch(Exception e) {
        }
    }
};
