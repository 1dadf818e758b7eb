package com.lanretia.ladychat;

import android.app.Activity;

class ChatTask implements Runnable {
    final ChatActivity owner;
    final net.ixroro.AdHelper helper;
    final Activity activity;

    ChatTask(ChatActivity chatActivity, net.ixroro.AdHelper adView, Activity act) {
        this.owner = chatActivity;
        this.helper = adView;
        this.activity = act;
    }

    @Override
    public void run() {
        // Loads the ad banner through the helper for the stored activity.
        this.helper.attachBanner(this.activity);
    }
}
