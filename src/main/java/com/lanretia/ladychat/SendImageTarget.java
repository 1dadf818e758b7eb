package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image target for the send screen. The typed overload passes the bitmap on to the superclass
 * first.
 */
class SendImageTarget extends com.b.a.h.b.b {
    final SendMessageActivity owner;

    SendImageTarget(SendMessageActivity sendMessageActivity, ImageView query) {
        super(query);
        this.owner = sendMessageActivity;
    }

    public void a(Bitmap bmp, com.b.a.h.a.c anim) {
        super.a(bmp, anim);
        if (bmp != null) {
            bmp.getWidth();
            bmp.getHeight();
        }
    }

    /**
     * Untyped override: casts to Bitmap and delegates, so a non-Bitmap argument throws
     * ClassCastException.
     */
    @Override
    public void a(Object obj, com.b.a.h.a.c cVar) {
        a((Bitmap) obj, cVar);
    }
}
