/*
 * Runnable that asks the ad helper to add a banner to the given layout for the activity, catching
 * any Exception and any Throwable so that no failure leaves run.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.widget.RelativeLayout;

class LayoutBuildTask implements Runnable {
    final Activity activity;
    final net.ixroro.AdHelper owner;
    final RelativeLayout window;

    LayoutBuildTask(net.ixroro.AdHelper adBannerHelper, RelativeLayout relativeLayout, Activity activity) {
        this.owner = adBannerHelper;
        this.window = relativeLayout;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.owner.addBanner(this.window, this.activity);
        } catch (Exception e) {
        } catch (Throwable th) {
        }
    }
}
