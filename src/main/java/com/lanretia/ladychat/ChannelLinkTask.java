package com.lanretia.ladychat;

import android.app.Activity;

class ChannelLinkTask implements Runnable {
    final ChatActivity owner;
    final Activity activity;

    ChannelLinkTask(ChatActivity chatActivity, Activity act) {
        this.owner = chatActivity;
        this.activity = act;
    }

    @Override
    public void run() {
        // Creates the owner's channel link for the stored activity when run.
        this.owner.createChannelLink(this.activity);
    }
}
