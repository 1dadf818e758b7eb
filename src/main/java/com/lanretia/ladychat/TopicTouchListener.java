/*
 * Touch listener that opens the chat activity's topic dialog with a null argument when the finger
 * lifts, plays no sound, and consumes every touch event.
 */
package com.lanretia.ladychat;

import android.view.MotionEvent;
import android.view.View;

class TopicTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    TopicTouchListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        this.activity.showTopicDialog(null);
        return true;
    }
}
