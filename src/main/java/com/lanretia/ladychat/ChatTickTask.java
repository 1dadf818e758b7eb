/*
 * Runnable that calls the owning chat activity's animateSlash when run, so each step can be posted
 * as a timed task.
 */
package com.lanretia.ladychat;

class ChatTickTask implements Runnable {
    final ChatActivity owner;

    ChatTickTask(ChatActivity chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        this.owner.animateSlash();
    }
}
