package com.lanretia.ladychat;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    ActivityTouchListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    /**
     * Returns true for non-up events so the gesture is kept and the up event arrives.
     */
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP; the talk dialog opens only on finger release.
        if (motionEvent.getAction() != 1) {
            return true;
        }
        AppUtils.playSoundEffect();
        this.activity.showTalkDialog();
        return false;
    }
}
