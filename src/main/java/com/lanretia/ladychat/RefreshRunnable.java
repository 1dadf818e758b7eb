/*
 * On the UI thread, calls markResponse with the callback's row and column.
 */
package com.lanretia.ladychat;

class RefreshRunnable implements Runnable {

	final RefreshCallback callback;

	RefreshRunnable(RefreshCallback callback) {

		this.callback = callback;
	}

	@Override
	public void run() {

		callback.owner.markResponse(callback.row, callback.column);
	}
}
