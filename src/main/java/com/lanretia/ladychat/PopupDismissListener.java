/*
 * Click listener that closes the popup window it was built with and ignores any exception from
 * dismiss; it also keeps a reference to the conversation popup.
 */
package com.lanretia.ladychat;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements View.OnClickListener {
    final ConversationPopup owner;
    final PopupWindow popup;

    PopupDismissListener(ConversationPopup conversationPopup, PopupWindow popupWindow) {
        this.owner = conversationPopup;
        this.popup = popupWindow;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            this.popup.dismiss();
        } catch (Exception e) {
        }
    }
}
