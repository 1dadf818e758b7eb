package com.lanretia.ladychat;

/**
 * Runs one search for the stored query, passing the callback's flag along.
 */
class SearchTask implements Runnable {
    final SearchCallback holder;
    final String query;

    SearchTask(SearchCallback callback, String query) {
        this.holder = callback;
        this.query = query;
    }

    @Override
    public void run() {
        holder.searchActivity.handleResults(query, holder.flag);
    }
}
