/*
 * Switches the chat to the channel named in a broadcast's channelid extra and reloads the list. It
 * does this only when the extra is present and differs from the stored channel preference.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChannelChangeReceiver extends BroadcastReceiver {
    final ChatActivity owner;

    ChannelChangeReceiver(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String newChannel = intent.getStringExtra("channelid");
        String currentChannel = AppUtils.getPref("channel");
        // Example: a stored channel of 2 with an extra of 2 does nothing, while an extra of 3
        // calls setChannel with 3 and then refreshes.
        if (newChannel != null && !newChannel.equals(currentChannel)) {
            this.owner.setChannel(newChannel);
            this.owner.refreshChatList();
        }
    }
}
