/*
 * Submit handler for the search dialog. A query of three or more characters opens the results,
 * then closes the dialog and hides the keyboard; a shorter query keeps the dialog open and shows
 * the min_search toast.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class SearchSubmitClick implements View.OnClickListener {
    final ChatActivity owner;
    final EditText input;
    final Dialog dialog;

    SearchSubmitClick(ChatActivity chatActivity, EditText editText, Dialog dialog) {
        this.owner = chatActivity;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            String query = this.input.getText().toString();
            // Example: "ab" shows the toast and "abc" opens the results; any exception is ignored.
            if (query.length() >= 3) {
                this.owner.openSearchResults(query);
                this.dialog.dismiss();
                AppUtils.hideKeyboard(this.input);
            } else {
                AppUtils.showShortToastRes(AppUtils.getResourceId("string", "min_search"));
            }
        } catch (Exception e) {
        }
    }
}
