package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A "moredata" broadcast asks the feed for the posts below the last one.
 */
class MoreDataReceiver extends BroadcastReceiver {
    final ChatFeed feed;

    MoreDataReceiver(ChatFeed chatFeed) {
        this.feed = chatFeed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.feed.loadBotMessages();
    }
}
