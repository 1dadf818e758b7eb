/*
 * Runnable that asks the input method service to show the soft keyboard for one text field.
 * SHOW_IMPLICIT marks the request as one the user did not explicitly make.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardTask implements Runnable {
    final EditText input;

    ShowKeyboardTask(EditText editText) {
        this.input = editText;
    }

    @Override
    public void run() {
        // The service comes from App.currentChat, and any failure there is ignored.
        try {
            ((InputMethodManager) App.currentChat.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }
}
