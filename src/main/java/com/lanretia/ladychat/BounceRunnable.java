/*
 * Runs one tick of the list's edge bounce using the position, velocity and flags stored on the
 * BounceListView. Each tick reads and updates those fields, scrolls the list, and while a bounce
 * is active reposts itself on the list's handler after bounceDelay. Near the top (header rows
 * visible) or bottom (last item reached), the velocity is first eased by the time since the fling.
 * It is reflected with damping when the edge row would cross edgePadding, and zeroed once it falls
 * below minVelocity. With no bounce and idle scrolling, the list is snapped so the first or last
 * real row sits at the padding.
 */
package com.lanretia.ladychat;

class BounceRunnable implements Runnable {
    final BounceListView list;

    BounceRunnable(BounceListView list) {
        this.list = list;
    }

    @Override
    public void run() {
        // Any exception ends the tick silently; if it is thrown before the repost at the end, no
        // further tick is queued.
        try {
            // Clearing queued ticks first keeps at most one pending, since the bounce branch posts
            // a new one at its end.
            list.handler.removeCallbacks(list.bounceTask);
            // Both edges reached at once means all rows fit on screen, so a pending skipBounce
            // simply ends the bounce.
            if (list.skipBounce && list.firstVisibleItem < list.headerCount && list.lastVisibleItem >= list.totalItemCount) {
                list.skipBounce = false;
                list.bouncing = false;
            } else if (list.bouncing) {
                if (list.firstVisibleItem < list.headerCount) {
                    if (list.lastVisibleItem >= list.totalItemCount) {
                        list.smoothScrollBy(0, 0);
                        list.bouncing = false;
                        list.flingPending = false;
                        list.velocity = 0;
                    }
                    // On the first tick after a fling, velocity is divided by one plus the seconds
                    // since flingTime; for example, 40 after 1 s becomes 20, and after 3 s becomes
                    // 10.
                    if (list.flingPending) {
                        list.flingPending = false;
                        float speed = list.velocity, elapsed = (System.currentTimeMillis() - list.flingTime) / 1000f;
                        list.velocity = speed / (1 + elapsed);
                    }
                    if (list.firstVisibleItem == list.headerCount) {
                        list.flingPending = false;
                    }
                    // The top check needs a laid-out row past the headers, found at child index
                    // headerCount.
                    if (list.visibleItemCount > list.headerCount) {
                        list.edgeChild = list.getChildAt(list.headerCount);
                        float speed = list.velocity, top = list.edgeChild.getTop();
                        // If the next step would push that row above edgePadding, velocity flips
                        // sign and shrinks by damping. It stops if bouncing is off or the result
                        // is under minVelocity; otherwise the row is pinned one pixel below the
                        // padding.
                        if (top + speed < list.edgePadding) {
                            list.velocity = list.velocity * -BounceListView.damping;
                            if (!list.bounceEnabled || Math.abs(list.velocity) < BounceListView.minVelocity) {
                                list.bouncing = false;
                                list.flingPending = false;
                                list.velocity = 0;
                            } else {
                                list.setSelectionFromTop(list.headerCount, list.edgePadding + 1);
                            }
                        }
                    } else if (list.velocity > 0) {
                        // With no real row visible, a positive velocity is negated so the scroll
                        // by minus velocity reverses direction.
                        list.velocity = -list.velocity;
                    }
                    if (list.bouncing) {
                        // The scroll distance is the negated velocity. A velocity above
                        // minVelocity decays by damping and stops once under minVelocity. Any
                        // other value is lowered by minVelocity each tick.
                        list.smoothScrollBy((int) (-list.velocity), 0);
                        if (list.velocity > BounceListView.minVelocity) {
                            list.velocity = list.velocity * BounceListView.damping;
                            if (list.velocity < BounceListView.minVelocity) {
                                list.bouncing = false;
                                list.flingPending = false;
                                list.velocity = 0;
                            }
                        } else {
                            list.velocity = list.velocity - BounceListView.minVelocity;
                        }
                    }
                }
                else if (list.lastVisibleItem >= list.totalItemCount) {
                    // The bottom edge gets the same fling easing as the top edge.
                    if (list.flingPending) {
                        list.flingPending = false;
                        float speed = list.velocity, elapsed = (System.currentTimeMillis() - list.flingTime) / 1000f;
                        list.velocity = speed / (1 + elapsed);
                    }
                    // A last visible index equal to totalItemCount minus header and footer counts
                    // ends the bounce immediately.
                    if (list.lastVisibleItem == list.totalItemCount - list.headerCount - list.footerCount) {
                        list.bouncing = false;
                        list.flingPending = false;
                        list.velocity = 0;
                    } else if (list.visibleItemCount > list.headerCount + list.footerCount) {
                        // The edge row is taken by counting back from visibleItemCount by the
                        // header and footer counts. Its bottom is compared with the height minus
                        // edgePadding.
                        list.edgeChild = list.getChildAt(list.visibleItemCount - list.headerCount - list.footerCount);
                        float speed = list.velocity, limit = list.getHeight() - list.edgePadding;
                        if (list.edgeChild.getBottom() + speed > limit) {
                            list.velocity = list.velocity * -BounceListView.damping;
                            if (!list.bounceEnabled || Math.abs(list.velocity) < BounceListView.minVelocity) {
                                list.bouncing = false;
                                list.flingPending = false;
                                list.velocity = 0;
                            } else {
                                // The row is pinned so its bottom sits one pixel above the limit;
                                // for example, height 800, padding 20 and row height 100 give a
                                // top of 679.
                                float offset = list.getHeight() - list.edgePadding;
                                offset -= list.edgeChild.getHeight() + 1;
                                list.setSelectionFromTop(list.lastVisibleItem - list.headerCount - list.footerCount, (int) offset);
                            }
                        }
                    } else if (list.velocity < 0) {
                        list.velocity = -list.velocity;
                    }
                    if (list.bouncing) {
                        list.smoothScrollBy((int) (-list.velocity), 0);
                        // This mirrors the top case for negative velocity. A value below minus
                        // minVelocity decays by damping and stops once above minus minVelocity
                        // divided by damping.
                        if (list.velocity < -BounceListView.minVelocity) {
                            list.velocity = list.velocity * BounceListView.damping;
                            if (list.velocity > -BounceListView.minVelocity / BounceListView.damping) {
                                list.bouncing = false;
                                list.flingPending = false;
                                list.velocity = 0;
                            }
                        } else {
                            // Velocities at or above minus minVelocity are raised by minVelocity
                            // each tick.
                            list.velocity = list.velocity + BounceListView.minVelocity;
                        }
                    }
                } else {
                    // Away from both edges the bounce ends only when scrolling is idle.
                    if (list.scrollState == BounceListView.SCROLL_STATE_IDLE) {
                        list.bouncing = false;
                        list.flingPending = false;
                        list.velocity = 0;
                    }
                }
                // Only the bounce branch reposts, so the idle snap below runs once per call and
                // does not continue the loop.
                list.handler.postDelayed(list.bounceTask, list.bounceDelay);
            }
            else if (list.scrollState == BounceListView.SCROLL_STATE_IDLE) {
                // If only header and footer rows exist, or a header is still in view, the first
                // real row is snapped to edgePadding and a zero-length smooth scroll follows.
                if (list.totalItemCount == list.headerCount + list.footerCount || list.firstVisibleItem < list.headerCount) {
                    list.setSelectionFromTop(list.headerCount, list.edgePadding);
                    list.smoothScrollBy(0, 0);
                } else if (list.lastVisibleItem > 10 && list.lastVisibleItem == list.totalItemCount) {
                    int offset = list.getHeight() - list.edgePadding;
                    list.edgeChild = list.getChildAt(list.visibleItemCount - list.headerCount - list.footerCount);
                    offset = list.edgeChild != null ? (offset - list.edgeChild.getHeight()) : offset;
                    list.setSelectionFromTop(list.lastVisibleItem - list.headerCount - list.footerCount, offset);
                    list.smoothScrollBy(0, 0);
                }
            }
        } catch (Exception e) {
        }
    }
}
