package com.lanretia.ladychat;

import android.view.View;
import android.widget.ImageButton;

/**
 * Title, subtitle and button are captured at construction for the flag toggle.
 */
class TitledClickListener implements View.OnClickListener {
    final ImageButton button;
    final DislikeDialog owner;
    final String subtitle;
    final String title;

    TitledClickListener(DislikeDialog dislikeDialog, String str, String str2, ImageButton imageButton) {
        this.owner = dislikeDialog;
        this.title = str;
        this.subtitle = str2;
        this.button = imageButton;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The third argument is always 1 for this listener.
        this.owner.toggleFlag(this.title, this.subtitle, 1, this.button);
    }
}
