/*
 * Reads a broadcast's topic text, cid and tid extras into a three-slot array, in that order, and
 * hands the array to the chat activity's topic dialog. Any missing extra stays null.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TopicReceiver extends BroadcastReceiver {
    final ChatActivity owner;

    TopicReceiver(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] topic = new String[3];
        topic[0] = intent.getStringExtra("topictopic");
        topic[1] = intent.getStringExtra("topiccid");
        topic[2] = intent.getStringExtra("topictid");
        this.owner.showTopicDialog(topic);
    }
}
