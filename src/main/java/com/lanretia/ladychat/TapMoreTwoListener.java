/*
 * Click listener that calls tapMore on its MoreMenuDialog with option "2".
 */
package com.lanretia.ladychat;

import android.view.View;

class TapMoreTwoListener implements View.OnClickListener {
    final MoreMenuDialog menu;

    TapMoreTwoListener(MoreMenuDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.tapMore("2");
    }
}
