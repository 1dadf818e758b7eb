/*
 * Glide bitmap target that draws into the given view and stores a reference to the send message
 * activity.
 */
package com.lanretia.ladychat;

import android.widget.ImageView;

/**
 * Image target for the send screen.
 */
class SendImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final SendMessageActivity owner;

    SendImageTarget(SendMessageActivity sendMessageActivity, ImageView view) {
        super(view);
        this.owner = sendMessageActivity;
    }
}
