/*
 * Broadcast receiver that makes the search activity fetch more results each time a broadcast it is
 * registered for arrives.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SearchReceiver extends BroadcastReceiver {
    final SearchActivity owner;

    SearchReceiver(SearchActivity searchActivity) {
        this.owner = searchActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.fetchMore();
    }
}
