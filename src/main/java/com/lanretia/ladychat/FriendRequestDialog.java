/*
 * Shows a one-button dialog for one user and sends at most one friend request from it over the
 * shared OkHttp client. The constructor stores the user and builds the dialog at once. The button
 * gets a FriendRequestClick holding this dialog and the button. onFriendButtonClick may build the
 * url in sendFriendRequest and enqueue it in sendRequest, with a SendCallback holding this dialog.
 * onRequestSent and onNoConnection each show a toast and close the dialog.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.Html;
import android.widget.ImageButton;
import android.widget.TextView;

import okhttp3.Request;

/**
 * Dialog with one button that sends a friend request. Whether the user already counts as a friend
 * is read from ChannelFlags.isRequested, and a sent request is recorded with setRequested.
 */
public class FriendRequestDialog
{
	protected String userId = null;
	protected String nickname = null;
	protected boolean requestSent = false;
	protected Dialog dialog = null;
	
	/**
	 * The fields are set before showDialog because updateButtonState reads userId while the dialog
	 * is being built.
	 */
	public FriendRequestDialog(Activity activity, String userID, String userNickname) {
		try {
			userId = userID;
			nickname = userNickname;
			requestSent = false;
			showDialog(activity, userID, userNickname);
		} catch(Exception ex) {
		}
	}
	
	protected void dismissDialog() {
		try {
			dialog.dismiss();
		} catch(Exception ex) {
		}
	}
	
	protected void showDialog(Activity activity, String userID, String userNickname) {
		try {
			dialog = new Dialog(activity);
			AppUtils.styleDialog(dialog);
			int layoutId = AppUtils.getResourceId("layout", "like");
			dialog.setContentView(layoutId);
			int idNick = AppUtils.getResourceId("id", "likenick");
			TextView textNick = (TextView)dialog.findViewById(idNick);
			// The nick is rendered as HTML. When it is null, the label keeps the layout's own
			// text.
			if(userNickname != null) {
				textNick.setText(Html.fromHtml(userNickname));
			}
			int imgFriend = AppUtils.getResourceId("id", "friendrequestbutton");
			final ImageButton friendButton = (ImageButton)dialog.findViewById(imgFriend);
			updateButtonState(friendButton);
			friendButton.setOnClickListener(new FriendRequestClick(this, friendButton));
			dialog.show();
		} catch(Exception ex) {
		}
	}
	
	/**
	 * This only switches the button to the onblack image. If the flag is unset, the button keeps
	 * its layout image.
	 */
	protected void updateButtonState(ImageButton friendButton) {
		try {
			boolean isFriend = ChannelFlags.isRequested(userId);
			if(isFriend) {
				int imgFriendsOn = AppUtils.getResourceId("drawable", "onblack");
				friendButton.setImageResource(imgFriendsOn);
			}
		} catch(Exception ex) {
		}
	}
	
	protected void sendRequest(String requestUrl) {
		try {
			Request request = new Request.Builder().url(requestUrl).build();
			App.httpClient.newCall(request).enqueue(new SendCallback(this));
		} catch(Exception ex) {
		}
	}
	
	protected void onRequestSent() {
		try {
			ChannelFlags.setRequested(userId);
			int stringId = AppUtils.getResourceId("string", "friends_requested");
			AppUtils.showShortToastRes(stringId);
			dismissDialog();
		} catch(Exception ex) {}
	}
	
	protected void onFriendButtonClick(ImageButton friendButton) {
		try {
			// requestSent blocks repeat taps for this dialog's lifetime. The first tap shows the
			// onblack image at once, and a request goes out only when ChannelFlags.isRequested is
			// false.
			if(!requestSent) {
				requestSent = true;
				boolean isFriend = ChannelFlags.isRequested(userId);
				int imgFriendsOn = AppUtils.getResourceId("drawable", "onblack");
				friendButton.setImageResource(imgFriendsOn);
				if(!isFriend) {
					sendFriendRequest();
				}
			}
		}catch(Exception ex) {
		
		}
	}
	
	protected void onNoConnection() {
		try {
			int stringId = AppUtils.getResourceId("string", "no_connection");
			AppUtils.showShortToastRes(stringId);
			dismissDialog();
		} catch(Exception ex) {
		
		}
	}
	
	/**
	 * Each query value goes through Uri.encode, so a nick containing spaces or & stays one
	 * parameter. The language params come from AppUtils.
	 */
	protected void sendFriendRequest() {
		try {
			String requestUrl = "https://chat.example/api/?ac=18";
			requestUrl += AppUtils.getLangParams();
			requestUrl += "&ruid=" + Uri.encode(userId);
			requestUrl += "&nic=" + Uri.encode(App.getUserNick());
			requestUrl += "&rnick=" + Uri.encode(nickname);
			sendRequest(requestUrl);
		}
		catch (Exception ex) {
		}
	}
	
}
