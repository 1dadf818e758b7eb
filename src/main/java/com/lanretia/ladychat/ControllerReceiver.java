/*
 * Broadcast receiver that asks the chat poller to fetch older posts on every intent it receives;
 * the intent's action and extras are not read.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ControllerReceiver extends BroadcastReceiver {
    final ChatPoller controller;

    ControllerReceiver(ChatPoller chatPoller) {
        this.controller = chatPoller;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        this.controller.fetchOlderPosts();
    }
}
