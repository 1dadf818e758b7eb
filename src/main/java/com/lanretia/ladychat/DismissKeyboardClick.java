/*
 * Click handler that closes a dialog and then hides the soft keyboard for its text field. Both
 * steps share one try, so if dismissing throws, the keyboard is left as it is.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class DismissKeyboardClick implements View.OnClickListener {
    final ChatActivity owner;
    final Dialog dialog;
    final EditText input;

    DismissKeyboardClick(ChatActivity chatActivity, Dialog dialog, EditText editText) {
        this.owner = chatActivity;
        this.dialog = dialog;
        this.input = editText;
    }

    @Override
    public void onClick(View view) {
        try {
            this.dialog.dismiss();
            AppUtils.hideKeyboard(this.input);
        } catch (Exception e) {
        }
    }
}
