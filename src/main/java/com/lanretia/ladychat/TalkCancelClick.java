package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Cancel handler for the talk dialog. It hides the keyboard, then dismisses, ignoring failures.
 * The message text is never read.
 */
class TalkCancelClick implements View.OnClickListener {
    final ChatActivity owner;
    final EditText input;
    final Dialog dialog;

    TalkCancelClick(ChatActivity chatActivity, EditText editText, Dialog dialog) {
        this.owner = chatActivity;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            AppUtils.hideKeyboard(this.input);
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
