/*
 * Click handler that saves the typed nick when it has at least three characters, then hides the
 * keyboard and dismisses the dialog. Shorter input keeps the dialog open and shows the min_search
 * toast.
 */
package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class NickSaveClick implements View.OnClickListener {
    final EditText input;
    final Dialog dialog;
    final boolean closeAfter;

    NickSaveClick(EditText editText, Dialog dialog, boolean closeAfter) {
        this.input = editText;
        this.dialog = dialog;
        this.closeAfter = closeAfter;
    }

    @Override
    public void onClick(View view) {
        String nick = this.input.getText().toString();
        // Example: "ab" only shows the toast, while "abc" is saved under the nick preference.
        if (nick.length() >= 3) {
            AppUtils.savePref("nick", nick);
            AppUtils.hideKeyboard(this.input);
            this.dialog.dismiss();
            // The nick-ok broadcast is sent only when closeAfter is true; otherwise the save is
            // silent.
            if (this.closeAfter) {
                AppUtils.broadcastNickOk();
                return;
            }
            return;
        }
        AppUtils.showShortToastRes(AppUtils.getResourceId("string", "min_search"));
    }
}
