package com.lanretia.ladychat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Submit handler for the topic dialog, which checks the topic field before posting.
 */
class SearchClickListener implements View.OnClickListener {
    final ChatActivity activity;
    final EditText topicField;
    final EditText textField;
    final Dialog dialog;
    final String[] options;

    SearchClickListener(ChatActivity chatActivity, EditText editText, EditText other, Dialog dialog, String[] strings) {
        activity = chatActivity;
        topicField = editText;
        textField = other;
        this.dialog = dialog;
        options = strings;
    }

    @Override
    public void onClick(View clickedView) {
        try {
            String topic = topicField.getText().toString();
            String text = textField.getText().toString();
            // A topic of 1 or 2 characters is rejected with a toast, and the dialog stays open. An
            // empty topic or one of 3 or more characters is submitted. Example: "ab" is rejected,
            // while "" and "abc" go through.
            if ((topic != null) && (topic.length() > 0) && (topic.length() < 3)) {
                int stringResId = AppUtils.getResourceId("string", "topic");
                String topicText = activity.getResources().getString(stringResId);
                stringResId = AppUtils.getResourceId("string", "min_search");
                String requirementText = activity.getResources().getString(stringResId);
                AppUtils.showToast(topicText + " " + requirementText, true);
            } else {
                // The dialog closes and the keyboard hides before the post is submitted.
                dialog.dismiss();
                AppUtils.hideKeyboard(textField);
                activity.submitPost(topic, text, options);
            }
        } catch (Exception e) {
        }
    }

};
