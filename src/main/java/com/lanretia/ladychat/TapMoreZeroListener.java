/*
 * Click listener that calls tapMore on its MoreMenuDialog with option "0".
 */
package com.lanretia.ladychat;

import android.view.View;

class TapMoreZeroListener implements View.OnClickListener {
    final MoreMenuDialog menu;

    TapMoreZeroListener(MoreMenuDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.tapMore("0");
    }
}
