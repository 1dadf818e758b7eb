package com.lanretia.ladychat;

/**
 * Hands one search response to the activity, passing the callback's replace flag along.
 */
class SearchTask implements Runnable {
    final SearchCallback holder;
    final String body;

    SearchTask(SearchCallback callback, String body) {
        this.holder = callback;
        this.body = body;
    }

    @Override
    public void run() {
        holder.searchActivity.handleResults(body, holder.replace);
    }
}
