/*
 * Click handler for a dialog option on the user screen: it dismisses the dialog, then action 0
 * refreshes the user activity and action 1 finishes it.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;

class DialogOptionClick implements View.OnClickListener {
    final UserActivity owner;
    final Dialog dialog;
    final int action;

    DialogOptionClick(UserActivity userActivity, Dialog dialog, int action) {
        this.owner = userActivity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        try {
            this.dialog.dismiss();
            // The dialog is dismissed before the activity refreshes or finishes. Any other action
            // value only dismisses, and all exceptions are ignored.
            switch (this.action) {
                case 0:
                    this.owner.refresh();
                    return;
                case 1:
                    this.owner.finish();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }
}
