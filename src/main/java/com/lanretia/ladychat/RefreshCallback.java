/*
 * Reports a finished InviteAdapter request. On success it runs RefreshRunnable on the UI thread so
 * the adapter can mark the stored row and column; on failure it shows the connection check
 * instead.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RefreshCallback implements Callback {

    final InviteAdapter owner;
	final int row;
	final int column;

	RefreshCallback(InviteAdapter adapter, int row, int column) {
		owner = adapter;
		this.row = row;
		this.column = column;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		AppUtils.showConnectionCheck(false);
		e.printStackTrace();
	} 
	@Override
	public void onResponse(Call call, Response response) {

		if(response.isSuccessful()) {
			// The owner's context must be an Activity for the UI-thread hop.
			Activity activity = (Activity) owner.context;
			activity.runOnUiThread(new RefreshRunnable(this));
		} else {
			AppUtils.showConnectionCheck(false);
		}

		AppUtils.closeResponse(response);
	}
}
