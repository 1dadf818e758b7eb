/*
 * Click handler that closes the given dialog and then finishes the profile activity. Both steps
 * run in one try, so if dismiss throws, finish is skipped.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;

class DismissFinishListener implements View.OnClickListener {
    final ProfileActivity profileActivity;
    final Dialog dialog;

    DismissFinishListener(ProfileActivity activity, Dialog dialog) {
        profileActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View clickedLayout) {
        try {
            dialog.dismiss();
            profileActivity.finish();
        } catch(Exception e) {}
    }

};
