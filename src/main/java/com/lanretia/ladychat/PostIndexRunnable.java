/*
 * Runnable that shows a short toast whose string resource id is the stored index.
 */
package com.lanretia.ladychat;

class PostIndexRunnable implements Runnable {
    final PostActivity activity;
    final int index;

    PostIndexRunnable(PostActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        AppUtils.showShortToastRes(index);
    }
}
