/*
 * Translates gesture detector callbacks into the bounce state held on a BounceListView. A press
 * clears bouncing, the pending fling and velocity; a fling arms them with a scaled speed and a
 * timestamp; a single tap starts bouncing with no speed. Every handler returns false, so the
 * detector never consumes the events.
 */
package com.lanretia.ladychat;

import android.view.GestureDetector;
import android.view.MotionEvent;

class BounceGestureListener implements GestureDetector.OnGestureListener {
    final BounceListView list;

    BounceGestureListener(BounceListView bounceListView) {
        this.list = bounceListView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        this.list.bouncing = false;
        this.list.flingPending = false;
        this.list.velocity = 0.0f;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.list.bouncing = true;
        this.list.flingPending = true;
        // The vertical fling speed is divided by 25, so 2500 pixels per second becomes a velocity
        // of 100, and the sign keeps the direction.
        this.list.velocity = velocityY / 25.0f;
        this.list.flingTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.list.bouncing = true;
        this.list.flingPending = false;
        this.list.velocity = 0.0f;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
}
