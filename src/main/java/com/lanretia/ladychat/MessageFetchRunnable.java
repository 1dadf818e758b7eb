/*
 * Carries a fetched response body onto the UI thread for MessageActivity.handleMessages.
 */
package com.lanretia.ladychat;

class MessageFetchRunnable implements Runnable {
    final MessageFetchCallback callback;
    final String body;

    MessageFetchRunnable(MessageFetchCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        callback.activity.handleMessages(body);
    }
}
