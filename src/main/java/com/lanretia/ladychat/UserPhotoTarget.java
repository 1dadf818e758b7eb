/*
 * Glide bitmap target that lets the base class draw the photo into its own view and then, for a
 * narrow enough bitmap, also passes it to the user activity to show in a second, header view.
 */
package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

class UserPhotoTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final UserActivity owner;
    final ImageView target;

    UserPhotoTarget(UserActivity userActivity, ImageView view, ImageView header) {
        super(view);
        this.owner = userActivity;
        this.target = header;
    }

    @Override
    public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
        // Calling super first keeps the normal display of the bitmap in the target view before the
        // extra handling below.
        super.onResourceReady(bmp, anim);
        if (bmp != null) {
            int width = bmp.getWidth();
            // Only bitmaps strictly narrower than owner.screenWidth go to showBitmap. An equal or
            // greater width skips it.
            if (width < this.owner.screenWidth) {
                this.owner.showBitmap(bmp, this.target);
            }
        }
    }
}
