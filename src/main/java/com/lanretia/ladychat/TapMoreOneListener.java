/*
 * Click listener that calls tapMore on its MoreMenuDialog with option "1".
 */
package com.lanretia.ladychat;

import android.view.View;

class TapMoreOneListener implements View.OnClickListener {
    final MoreMenuDialog menu;

    TapMoreOneListener(MoreMenuDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.tapMore("1");
    }
}
