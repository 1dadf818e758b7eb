/*
 * Cancel handler for a topic dialog in ChatActivity. It dismisses the dialog, then asks
 * AppUtils.focusWithDelay to focus the given input field. Any exception is ignored.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class TopicCancelClick implements View.OnClickListener {
    final ChatActivity activity;
    final Dialog dialog;
    final EditText input;

    TopicCancelClick(ChatActivity activity, Dialog dialog, EditText input) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            AppUtils.focusWithDelay(input);
        } catch (Exception e) {
        }
    }
}
