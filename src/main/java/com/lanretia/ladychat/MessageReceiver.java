package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver that marks the activity as pending and fetches new messages
class MessageReceiver extends BroadcastReceiver {

    final MessageActivity activity;

    MessageReceiver(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The flag is set before the fetch starts, and any exception from either step is
            // silently swallowed.
            activity.scrollPending = true;
            activity.fetchNewMessages();
        } catch (Exception e) {
        }
    }
}
