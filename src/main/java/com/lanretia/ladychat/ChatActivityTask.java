package com.lanretia.ladychat;

import android.app.Activity;

class ChatActivityTask implements Runnable {
    final ChatActivity owner;
    final Activity activity;

    ChatActivityTask(ChatActivity chatActivity, Activity act) {
        this.owner = chatActivity;
        this.activity = act;
    }

    @Override
    public void run() {
        // Shows the owner's notification for the stored activity when run.
        this.owner.showNotification(this.activity);
    }
}
