/*
 * Handles the reply to an invites request. On success it reads the body on OkHttp's callback
 * thread, then hands it through InviteResponseTask to InviteActivity.handleInvites on the UI
 * thread.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class InviteCallback implements Callback {

	final Activity uiActivity;
	final InviteActivity inviteActivity;

	InviteCallback(InviteActivity inviteActivity, Activity uiActivity) {
		this.inviteActivity = inviteActivity;
		this.uiActivity = uiActivity;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		AppUtils.showConnectionCheck(false);
		e.printStackTrace();
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {

		if(response.isSuccessful()) {
			// The body has to be read here, before closeResponse below.
			String body = response.body().string();
			uiActivity.runOnUiThread(new InviteResponseTask(this, body));
		} else {
			AppUtils.showConnectionCheck(false);
		}

		AppUtils.closeResponse(response);
	}
}
