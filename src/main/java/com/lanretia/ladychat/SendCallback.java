/*
 * Reports a friend request send to FriendRequestDialog: a successful reply calls onRequestSent,
 * and an HTTP error or network failure calls onNoConnection.
 */
package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SendCallback implements Callback {

	final FriendRequestDialog owner;

	SendCallback(FriendRequestDialog d) {

		owner = d;
	}

	@Override
	public void onFailure(Call call, IOException e) {

		owner.onNoConnection();
		e.printStackTrace();
	}

	@Override
	public void onResponse(Call call, Response response) {

		if(response.isSuccessful())
			owner.onRequestSent();
		else
			owner.onNoConnection();

		// The response is closed in both branches.
		AppUtils.closeResponse(response);
	}
}
