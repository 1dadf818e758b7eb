/*
 * Turns a "messagedelete" broadcast into a MessageActivity.removeMessage call, parsing the
 * position that was sent as a string.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageDeleteReceiver extends BroadcastReceiver {

	final MessageActivity activity;

	MessageDeleteReceiver(MessageActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {

		try {
			String sPosition = intent.getStringExtra("messagepos");
			// A missing or non-numeric extra throws here, and nothing is removed.
			int position = Integer.parseInt(sPosition);
			activity.removeMessage(position);
		} catch (Exception e) { }
	}
}
