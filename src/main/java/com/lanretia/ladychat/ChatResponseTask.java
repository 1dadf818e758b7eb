/*
 * Runs on the UI thread and routes a chat response body to the owner according to the callback's
 * kind.
 */
package com.lanretia.ladychat;

class ChatResponseTask implements Runnable {
    final ChatCallback parent;
    final String body;

    ChatResponseTask(ChatCallback chatCallback, String body) {
        this.parent = chatCallback;
        this.body = body;
    }

    @Override
    public void run() {
        switch (this.parent.kind) {
            case 0:
                this.parent.owner.handleLogin(this.body);
                return;
            // The next refresh is scheduled after the count update, so each poll result queues the
            // following poll; kind 1 and any other value drop the body.
            case 2:
                this.parent.owner.updateMessageCount(this.body);
                this.parent.owner.scheduleRefresh();
                return;
            default:
                return;
        }
    }
}
