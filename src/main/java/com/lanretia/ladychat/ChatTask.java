package com.lanretia.ladychat;

import android.app.Activity;

class ChatTask implements Runnable {
    final ChatActivity owner;
    final AdBannerHelper helper;
    final Activity activity;

    ChatTask(ChatActivity chatActivity, AdBannerHelper adView, Activity act) {
        this.owner = chatActivity;
        this.helper = adView;
        this.activity = act;
    }

    @Override
    public void run() {
        // Loads the ad banner through the helper for the stored activity.
        this.helper.loadBanner(this.activity);
    }
}
