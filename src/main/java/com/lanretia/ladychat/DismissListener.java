/*
 * Click listener that dismisses the dialog held by the given MoreMenuDialog.
 */
package com.lanretia.ladychat;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final MoreMenuDialog menu;

    DismissListener(MoreMenuDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.dialog.dismiss();
    }
}
