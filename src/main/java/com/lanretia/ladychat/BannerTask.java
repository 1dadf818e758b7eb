package com.lanretia.ladychat;

import android.app.Activity;

/**
 * Runnable wrapping one call: when run, the stored ad helper attaches its banner to the stored
 * activity, so the call can be queued and performed later.
 */
class BannerTask implements Runnable {
    final ChatActivity owner;
    final net.ixroro.AdHelper helper;
    final Activity activity;

    BannerTask(ChatActivity chatActivity, net.ixroro.AdHelper adHelper, Activity act) {
        this.owner = chatActivity;
        this.helper = adHelper;
        this.activity = act;
    }

    @Override
    public void run() {
        this.helper.attachBanner(this.activity);
    }
}
