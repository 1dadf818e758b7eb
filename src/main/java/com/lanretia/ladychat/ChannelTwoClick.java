/*
 * Click listener that tells the owning channel dialog, through tapChannel, that channel 2 was
 * tapped.
 */
package com.lanretia.ladychat;

import android.view.View;

class ChannelTwoClick implements View.OnClickListener {
    final ChannelDialog owner;

    ChannelTwoClick(ChannelDialog channelDialog) {
        this.owner = channelDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.tapChannel("2");
    }
}
