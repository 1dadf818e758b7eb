/*
 * Click handler tied to one photo row, holding the row's layout and its PhotoEntry. The steps run
 * in order in one try, so a failed removeView skips the rest. PhotoEntry keeps Object.equals, so
 * remove matches only this exact instance.
 */
package com.lanretia.ladychat;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Removes one photo's row from the container and its entry from photos, then sets
 * photosChanged.
 */
class RemoveEntryListener implements View.OnClickListener {
    final ProfileActivity profileActivity;
    final LinearLayout layout;
    final PhotoEntry entry;

    RemoveEntryListener(ProfileActivity activity, LinearLayout linearLayout, PhotoEntry photoEntry) {
        profileActivity = activity;
        layout = linearLayout;
        entry = photoEntry;
    }

    @Override
    public void onClick(View clickedLayout) {
        try {
            profileActivity.photoRow.removeView(layout);
            profileActivity.photos.remove(entry);
            profileActivity.photosChanged = true;
        } catch(Exception e) {}
    }
};
