/*
 * Forwards every broadcast this receiver gets to the owning chat activity's tapBack, passing no
 * view, so it acts like a back tap.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BackReceiver extends BroadcastReceiver {
    final ChatActivity owner;

    BackReceiver(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.tapBack(null);
    }
}
