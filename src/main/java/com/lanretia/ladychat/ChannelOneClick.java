/*
 * Click listener that tells the owning channel dialog, through tapChannel, that channel 1 was
 * tapped.
 */
package com.lanretia.ladychat;

import android.view.View;

class ChannelOneClick implements View.OnClickListener {
    final ChannelDialog owner;

    ChannelOneClick(ChannelDialog channelDialog) {
        this.owner = channelDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.tapChannel("1");
    }
}
