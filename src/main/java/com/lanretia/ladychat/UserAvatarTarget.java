package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.widget.ImageView;

class UserAvatarTarget extends com.b.a.h.b.b {
    final UserActivity owner;

    UserAvatarTarget(UserActivity userActivity, ImageView view) {
        super(view);
        this.owner = userActivity;
    }

    public void a(Bitmap bmp, com.b.a.h.a.c anim) {
        super.a(bmp, anim);
        if (bmp != null) {
            bmp.getWidth();
            bmp.getHeight();
        }
    }

    /**
     * Casts the loaded object to Bitmap and delegates to the typed overload. Other types throw
     * ClassCastException.
     */
    @Override
    public void a(Object obj, com.b.a.h.a.c cVar) {
        a((Bitmap) obj, cVar);
    }
}
