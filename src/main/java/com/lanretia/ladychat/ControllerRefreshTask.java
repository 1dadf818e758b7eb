/*
 * Runnable that calls the chat poller's scheduleRefresh each time it runs, with no exception
 * handling around it.
 */
package com.lanretia.ladychat;

class ControllerRefreshTask implements Runnable {
    final ChatPoller controller;

    ControllerRefreshTask(ChatPoller chatPoller) {
        this.controller = chatPoller;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.controller.scheduleRefresh();
    }
}
