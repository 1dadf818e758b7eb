/*
 * Click listener bound to one id and its image button; each click passes both of them to the
 * dislike dialog's toggleHide.
 */
package com.lanretia.ladychat;

import android.view.View;
import android.widget.ImageButton;

class HideButtonClick implements View.OnClickListener {
    final ImageButton button;
    final DislikeDialog owner;
    final String tag;

    HideButtonClick(DislikeDialog dislikeDialog, String id, ImageButton imageButton) {
        this.owner = dislikeDialog;
        this.tag = id;
        this.button = imageButton;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.owner.toggleHide(this.tag, this.button);
    }
}
