package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    final ChatActivity owner;

    ReloadReceiver(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    /**
     * Resubmits with the owner's pending topic, text and ids as they stand when the broadcast
     * arrives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.submitPost(this.owner.pendingTopic, this.owner.pendingText, this.owner.pendingIds);
    }
}
