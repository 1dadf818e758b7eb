/*
 * Runnable that asks the chat activity's poller to fetch newer posts and swallows any exception
 * the fetch throws.
 */
package com.lanretia.ladychat;

class ActivityRefreshTask implements Runnable {
    final ChatActivity activity;

    ActivityRefreshTask(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.activity.chatPoller.fetchNewerPosts();
        } catch (Exception e) {
        }
    }
}
