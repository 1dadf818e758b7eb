/*
 * Touch and scroll events feed the bounce logic through two paths: onScroll copies the visible
 * range and the header and footer counts into fields, while a finger release or an idle scroll
 * state posts bounceTask to the handler. The protected flags and velocity form the state that the
 * gesture listener and runnable are built around, each being given this view. reset must run
 * before any jump so a queued step cannot act on stale values.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List that springs back at its ends. Touches go to BounceGestureListener, scroll positions are
 * kept here, and BounceRunnable moves the list one step at a time while bouncing.
 */
public class BounceListView extends ListView implements AbsListView.OnScrollListener {
    protected static final float damping = 0.8f, minVelocity = 2.0f;
    protected final Handler handler = new Handler();
    protected final BounceRunnable bounceTask = new BounceRunnable(this);
    protected GestureDetector detector = null;
    protected View edgeChild = null;
    protected boolean bouncing = false, flingPending = false, skipBounce = false, bounceEnabled = true;
    protected float velocity = 0;
    protected long flingTime = 0;
    protected int firstVisibleItem = 0, visibleItemCount = 0, lastVisibleItem = 0, totalItemCount = 0;
    protected int headerCount = 0, footerCount = 0, scrollState = 0, edgePadding = 0, bounceDelay = 20;

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new BounceGestureListener(this));
        setOnScrollListener(this);
    }

    protected void setBounce(boolean enabled) {
        bounceEnabled = enabled;
    }

    /**
     * Stops any bounce in progress; the next step that finds all rows in view is skipped.
     */
    protected void reset() {
        // Removing queued steps first keeps an already posted bounceTask from running after the
        // flags below are cleared.
        handler.removeCallbacks(bounceTask);
        bouncing = false;
        flingPending = false;
        velocity = 0;
        skipBounce = true;
    }

    protected void resetScroll() {
        reset();
        // Lands on the first row after the headers, edgePadding pixels from the top; with two
        // headers that is position 2.
        setSelectionFromTop(getHeaderViewsCount(), edgePadding);
    }

    protected void scrollToTop() {
        reset();
        setSelection(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first, and super still receives it afterwards, so normal
        // list scrolling keeps working.
        detector.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Posting defers the bounce step until the current event has been handled, instead of
            // running it inside the touch dispatch.
            handler.post(bounceTask);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        // Only the idle state starts a bounce, so no step is posted while the list is still being
        // dragged or flung.
        if (state == SCROLL_STATE_IDLE) {
            handler.post(bounceTask);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        firstVisibleItem = first;
        visibleItemCount = visible;
        // One past the last shown row: first 3 with 5 visible gives 8.
        lastVisibleItem = first + visible;
        totalItemCount = total;
        headerCount = getHeaderViewsCount();
        footerCount = getFooterViewsCount();
    }
}
