/*
 * Runnable that makes the owning chat activity fetch messages, so that a fetch can be scheduled
 * for later.
 */
package com.lanretia.ladychat;

class ChatRefreshTask implements Runnable {
    final ChatActivity owner;

    ChatRefreshTask(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        this.owner.fetchMessages();
    }
}
