/*
 * Click listener that tells the owning channel dialog, through tapChannel, that channel 0 was
 * tapped.
 */
package com.lanretia.ladychat;

import android.view.View;

class ChannelZeroClick implements View.OnClickListener {
    final ChannelDialog owner;

    ChannelZeroClick(ChannelDialog channelDialog) {
        this.owner = channelDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.tapChannel("0");
    }
}
