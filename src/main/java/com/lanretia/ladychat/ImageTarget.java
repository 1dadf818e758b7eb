package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final ChatPostAdapter owner;

    ImageTarget(ChatPostAdapter chatPostAdapter, ImageView imageView) {
        super(imageView);
        this.owner = chatPostAdapter;
    }

    /**
     * The base handler runs first so the image is shown before anything else.
     */
    @Override
    public void onResourceReady(Bitmap result, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        super.onResourceReady(result, glideAnimation);
        if (result != null) {
            int width = result.getWidth();
            int height = result.getHeight();
        }
    }
}
