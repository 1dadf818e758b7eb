package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;

/**
 * Button of the friends alert: always dismisses; flag 0 (no friends) then opens the invites.
 */
class FriendDialogClickListener implements View.OnClickListener {
    final FriendActivity owner;
    final Dialog dialog;
    final int flag;

    FriendDialogClickListener(FriendActivity friendActivity, Dialog dialog, int flag) {
        this.owner = friendActivity;
        this.dialog = dialog;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        try {
            this.dialog.dismiss();
            if (this.flag == 0) {
                this.owner.tapFriendAdd(null);
            }
        } catch (Exception e) {
        }
    }
}
