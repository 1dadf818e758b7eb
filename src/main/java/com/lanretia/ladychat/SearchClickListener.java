package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Submit handler for the search dialog, which checks the nick field before posting.
 */
class SearchClickListener implements View.OnClickListener {
    final ChatActivity activity;
    final EditText nickField;
    final EditText otherField;
    final Dialog dialog;
    final String[] options;

    SearchClickListener(ChatActivity chatActivity, EditText editText, EditText other, Dialog dialog, String[] strings) {
        activity = chatActivity;
        nickField = editText;
        otherField = other;
        this.dialog = dialog;
        options = strings;
    }

    @Override
    public void onClick(View clickedView) {
        try {
            String nickFieldText = nickField.getText().toString();
            String otherFieldText = otherField.getText().toString();
            // A nick of 1 or 2 characters is rejected with a toast, and the dialog stays open. An
            // empty nick or one of 3 or more characters is submitted. Example: "ab" is rejected,
            // while "" and "abc" go through.
            if ((nickFieldText != null) && (nickFieldText.length() > 0) && (nickFieldText.length() < 3)) {
                int stringResId = AppUtils.getResourceId("string", "topic");
                String topicText = activity.getResources().getString(stringResId);
                stringResId = AppUtils.getResourceId("string", "min_search");
                String requirementText = activity.getResources().getString(stringResId);
                AppUtils.showToast(topicText + " " + requirementText, true);
            } else {
                // The dialog closes and the keyboard hides before the search is submitted.
                dialog.dismiss();
                AppUtils.hideKeyboard(otherField);
                activity.submitPost(nickFieldText, otherFieldText, options);
            }
        } catch (Exception e) {
        }
    }

};
