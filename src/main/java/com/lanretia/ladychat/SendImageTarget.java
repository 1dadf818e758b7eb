package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image target for the send screen. The typed overload passes the bitmap on to the superclass.
 */
class SendImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final SendMessageActivity owner;

    SendImageTarget(SendMessageActivity sendMessageActivity, ImageView view) {
        super(view);
        this.owner = sendMessageActivity;
    }

    @Override
    public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
        super.onResourceReady(bmp, anim);
    }
}
