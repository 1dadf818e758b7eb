package com.lanretia.ladychat;

/**
 * Runnable wrapper so the feed's scheduleRefresh can be posted to its handler.
 */
class ReloadRunnable implements Runnable {
    final ChatFeed feed;

    ReloadRunnable(ChatFeed chatFeed) {
        this.feed = chatFeed;
    }

    @Override
    public void run() {
        this.feed.scheduleRefresh();
    }
}
