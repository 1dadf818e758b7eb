package com.lanretia.ladychat;

import android.view.View;
import android.widget.ImageButton;

/**
 * Tag and button are captured at construction so toggleHide can update that same button.
 */
class ButtonClickListener2 implements View.OnClickListener {
    final ImageButton button;
    final DislikeDialog owner;
    final String tag;

    ButtonClickListener2(DislikeDialog dislikeDialog, String str, ImageButton imageButton) {
        this.owner = dislikeDialog;
        this.tag = str;
        this.button = imageButton;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.owner.toggleHide(this.tag, this.button);
    }
}
