/*
 * Runs on the UI thread and passes the fetched body to OnlineActivity.handleOnlineJson.
 */
package com.lanretia.ladychat;

class OnlineFetchRunnable implements Runnable {
    final OnlineFetchCallback callback;
    final String body;

    OnlineFetchRunnable(OnlineFetchCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        callback.activity.handleOnlineJson(body);
    }
}
