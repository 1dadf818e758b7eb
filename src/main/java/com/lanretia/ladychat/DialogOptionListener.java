package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;

/**
 * Always dismisses the dialog first. Option 0 then calls tapBack, option 1 finishes the activity,
 * and any other value only closes the dialog.
 */
class DialogOptionListener implements View.OnClickListener {
    final ProfileActivity profileActivity;
    final Dialog dialog;
    final int option;

    DialogOptionListener(ProfileActivity activity, Dialog dialog, int option) {
        profileActivity = activity;
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        try {

            // dismiss dialog anyway
            dialog.dismiss();

            // then do different actions
            switch (option) {
                case 0: {
                    profileActivity.tapBack(null);
                    break;
                }
                case 1: {
                    // close the activity
                    profileActivity.finish();
                    break;
                }
                default: {
                    // do nothing
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
};
