/*
 * Click listener that tells the owning channel dialog, through tapChannel, that channel 3 was
 * tapped.
 */
package com.lanretia.ladychat;

import android.view.View;

class ChannelThreeClick implements View.OnClickListener {
    final ChannelDialog owner;

    ChannelThreeClick(ChannelDialog channelDialog) {
        this.owner = channelDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.tapChannel("3");
    }
}
