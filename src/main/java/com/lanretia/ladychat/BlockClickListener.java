package com.lanretia.ladychat;

import android.view.View;
import android.widget.ImageButton;

/**
 * User id, nick and button are captured at construction for the block flag toggle.
 */
class BlockClickListener implements View.OnClickListener {
    final ImageButton button;
    final DislikeDialog owner;
    final String nick;
    final String id;

    BlockClickListener(DislikeDialog dislikeDialog, String id, String nick, ImageButton imageButton) {
        this.owner = dislikeDialog;
        this.id = id;
        this.nick = nick;
        this.button = imageButton;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The third argument is always 1 for this listener.
        this.owner.toggleFlag(this.id, this.nick, 1, this.button);
    }
}
