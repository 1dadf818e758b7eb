package com.lanretia.ladychat;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardTask implements Runnable {
    final EditText input;

    ShowKeyboardTask(EditText editText) {
        this.input = editText;
    }

    @Override
    public void run() {
        // The service comes from App.currentChat, and any failure there is ignored. Flag 1 is
        // SHOW_IMPLICIT.
        try {
            ((InputMethodManager) App.currentChat.getSystemService("input_method")).showSoftInput(this.input, 1);
        } catch (Exception e) {
        }
    }
}
