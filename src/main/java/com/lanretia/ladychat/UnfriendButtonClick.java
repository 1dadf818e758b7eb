/*
 * Click listener that forwards the tap, together with the button it was set on, to the unfriend
 * dialog, so the dialog can change that button's icon.
 */
package com.lanretia.ladychat;

import android.view.View;
import android.widget.ImageButton;

class UnfriendButtonClick implements View.OnClickListener {
    final UnfriendDialog dialog;
    final ImageButton button;

    UnfriendButtonClick(UnfriendDialog unfriendDialog, ImageButton imageButton) {
        this.dialog = unfriendDialog;
        this.button = imageButton;
    }

    @Override
    public void onClick(View view) {
        this.dialog.onRequestClicked(button);
    }
}
