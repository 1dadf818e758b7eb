package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageTarget extends com.b.a.h.b.b {
    final ChatPostAdapter owner;

    ImageTarget(ChatPostAdapter chatPostAdapter, ImageView imageView) {
        super(imageView);
        this.owner = chatPostAdapter;
    }

    /**
     * The base handler runs first so the image is shown before anything else.
     */
    public void a(Bitmap result, com.b.a.h.a.c glideAnimation) {
        super.a(result, glideAnimation);
        if (result != null) {
            int width = result.getWidth();
            int height = result.getHeight();
        }
    }

    /**
     * Casts to Bitmap and forwards; a non-Bitmap result throws ClassCastException.
     */
    @Override
    public void a(Object obj, com.b.a.h.a.c animation) {
        a((Bitmap) obj, animation);
    }
}
