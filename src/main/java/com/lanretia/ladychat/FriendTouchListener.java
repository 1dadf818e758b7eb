/*
 * Touch listener that plays a sound effect and opens a post in the friend activity when the finger
 * lifts; it returns true for every event, so it consumes the whole gesture.
 */
package com.lanretia.ladychat;

import android.view.MotionEvent;
import android.view.View;

class FriendTouchListener implements View.OnTouchListener {
    final FriendActivity activity;

    FriendTouchListener(FriendActivity friendActivity) {
        this.activity = friendActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            AppUtils.playSoundEffect();
            this.activity.openPost();
        }
        return true;
    }
}
