/*
 * Starts a fresh SearchTask on the activity, reading searchText when it runs, so the latest
 * normalised text is searched.
 */
package com.solrovia.playfi.googleplaymusic;

class SearchTaskRunnable implements Runnable {
    final SearchDelayTask owner;

    SearchTaskRunnable(SearchDelayTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.activity.searchTask = owner.listener.activity.new SearchTask();
        owner.listener.activity.searchTask.execute(owner.listener.activity.searchText);
    }
}
