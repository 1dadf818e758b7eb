/*
 * Removes one attached photo from a PostActivity. On click, it drops the preview layout from
 * attachmentsLayout and the bitmap from photos, so the view and the list stay in step. Errors are
 * ignored.
 */
package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

class ImageRemoveListener implements View.OnClickListener {
    final PostActivity activity;
    final LinearLayout layout;
    final Bitmap bitmap;

    ImageRemoveListener(PostActivity activity, LinearLayout layout, Bitmap bitmap) {
        this.activity = activity;
        this.layout = layout;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.attachmentsLayout.removeView(layout);
            activity.photos.remove(bitmap);
        }
        catch (Exception e) {}
    }
}
