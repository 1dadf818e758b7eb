package com.lanretia.ladychat;

/**
 * Runs on the UI thread and passes the body and the prepend flag to the poller.
 */
class ResponseUiTask implements Runnable {
    final String body;
    final ResponseCallback parent;

    ResponseUiTask(ResponseCallback responseCallback, String body) {
        this.parent = responseCallback;
        this.body = body;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.parent.controller.handleResponse(this.body, this.parent.prepend);
    }
}
