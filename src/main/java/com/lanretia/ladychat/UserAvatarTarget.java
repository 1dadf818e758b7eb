package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

class UserAvatarTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final UserActivity owner;

    UserAvatarTarget(UserActivity userActivity, ImageView view) {
        super(view);
        this.owner = userActivity;
    }

    @Override
    public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
        super.onResourceReady(bmp, anim);
    }
}
