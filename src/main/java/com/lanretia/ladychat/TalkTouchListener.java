/*
 * Touch listener that plays a sound effect and opens the chat activity's talk dialog.
 */
package com.lanretia.ladychat;

import android.view.MotionEvent;
import android.view.View;

class TalkTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    TalkTouchListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The talk dialog opens only on finger release.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        AppUtils.playSoundEffect();
        this.activity.showTalkDialog();
        // Other events return true and are consumed; the release returns false, so it stays
        // unconsumed for the view's own handling.
        return false;
    }
}
