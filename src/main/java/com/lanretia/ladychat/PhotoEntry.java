/*
 * Holds one photo of the profile: its bitmap, its uri as a string and a caption. A null caption is
 * replaced by AppUtils.generateShortId and captionGenerated is set. uri must not be null, since
 * toString is called on it.
 */
package com.lanretia.ladychat;

import android.graphics.Bitmap;
import android.net.Uri;

class PhotoEntry {
    final ProfileActivity profileActivity;
    protected Bitmap bitmap;
    protected String uriString;
    protected String caption;
    protected boolean captionGenerated;

    public PhotoEntry(ProfileActivity activity, Bitmap bitmap, Uri uri, String strCaption) {
        this.profileActivity = activity;
        this.bitmap = null;
        this.uriString = null;
        this.caption = null;
        this.captionGenerated = false;
        this.bitmap = bitmap;
        this.uriString = uri.toString();
        if (strCaption == null) {
            strCaption = AppUtils.generateShortId();
            this.captionGenerated = true;
        }
        this.caption = strCaption;
    }

};
