/*
 * Runnable that sends a local broadcast with the action ruledecline through the
 * LocalBroadcastManager of App.currentChat, reaching receivers registered there. Any exception is
 * swallowed.
 */
package com.lanretia.ladychat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class RuleDeclineRunnable implements Runnable {
    final RulesActivity activity;

    RuleDeclineRunnable(RulesActivity rulesActivity) {
        activity = rulesActivity;
    }

    @Override
    public void run() {
        try {
            Intent declineIntent = new Intent("ruledecline");
            LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(declineIntent);
        } catch (Exception e) {
        }
    }
}
