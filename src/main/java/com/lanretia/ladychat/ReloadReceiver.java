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
     * Resubmits with the owner's pending top, position and ids as they stand when the broadcast
     * arrives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.submitPost(this.owner.pendingTop, this.owner.pendingPos, this.owner.pendingIds);
    }
}
