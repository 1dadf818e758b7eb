/*
 * Maps the morecode extra of a broadcast to a chat action: 0 opens the search dialog, 1 calls
 * tapMessages and 2 calls tapOnline. Any other value, or a missing extra, does nothing.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MoreMenuReceiver extends BroadcastReceiver {
    final ChatActivity owner;

    MoreMenuReceiver(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("morecode");
        if ("0".equals(code)) {
            this.owner.showSearchDialog();
        } else if ("1".equals(code)) {
            this.owner.tapMessages(null);
        } else if ("2".equals(code)) {
            this.owner.tapOnline(null);
        }
    }
}
