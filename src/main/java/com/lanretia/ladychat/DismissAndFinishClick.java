/*
 * Click handler that first dismisses the given dialog and then finishes the user activity,
 * ignoring any exception either step throws.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;

class DismissAndFinishClick implements View.OnClickListener {
    final UserActivity owner;
    final Dialog dialog;

    DismissAndFinishClick(UserActivity userActivity, Dialog dialog) {
        this.owner = userActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            this.dialog.dismiss();
            this.owner.finish();
        } catch (Exception e) {
        }
    }
}
