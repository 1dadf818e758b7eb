/*
 * Click listener for a message dialog that reads the typed text, closes the dialog and the
 * keyboard, and submits non-empty text as a new post through the chat activity.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class MessageSendListener implements View.OnClickListener {
    final ChatActivity activity;
    final EditText input;
    final Dialog dialog;

    MessageSendListener(ChatActivity chatActivity, EditText editText, Dialog dialog) {
        this.activity = chatActivity;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            String text = this.input.getText().toString();
            // The dialog closes and the keyboard hides before the text is checked, so an empty
            // send still dismisses everything.
            this.dialog.dismiss();
            AppUtils.hideKeyboard(this.input);
            if (text == null || text.length() <= 0) {
                return;
            }
            this.activity.submitPost(null, text, null);
        } catch (Exception e) {
        }
    }
}
