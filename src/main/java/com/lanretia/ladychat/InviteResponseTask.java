/*
 * Runs on the UI thread and passes the stored response body to InviteActivity.handleInvites.
 */
package com.lanretia.ladychat;

class InviteResponseTask implements Runnable {

	final InviteCallback callback;
	final String responseBody;

	InviteResponseTask(InviteCallback callback, String body) {
		this.callback = callback;
		this.responseBody = body;
	}

	@Override
	public void run() {

		callback.inviteActivity.handleInvites(responseBody);
	}
}
