/*
 * Shows another user's profile and the actions on it. onCreate reads uid, nick and photo from the
 * intent extras, shows the nick and the avatar thumbnail, registers refreshReceiver for
 * "unfriended" broadcasts, then calls refresh. refresh sends an asynchronous ac=8 request, and its
 * callback passes the body to parseUserInfo. parseUserInfo fills the profile texts, adds one row
 * per photo and sets the friend buttons, or shows alert 1 on any failure. The tap handlers open
 * dialogs or other screens with uid and nick, and onDestroy unregisters the receiver.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

import okhttp3.Request;

/**
 * Another user's profile: nick, profile fields and photos from the server (ac=8), with the
 * friend, unfriend, hide/block, posts and message actions.
 */
public class UserActivity extends Activity {

	/**
	 * Set once in onCreate and used in every URL built here and in every extra passed on.
	 */
	protected String uid = null;
	/**
	 * parseUserInfo replaces this with the server's nick, so later taps pass the refreshed value.
	 */
	protected String nick = null;
	protected String photo = null;
	/**
	 * Photos narrower than this (the screen width) are also shown in the header.
	 */
	protected int screenWidth = 0;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it hears "unfriended" only while
	 * this screen exists.
	 */
	private UserRefreshReceiver refreshReceiver = new UserRefreshReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Runs before any getResourceId lookup below.
			AppUtils.initResources();
			int layoutID = AppUtils.getResourceId("layout", "user");
			AppUtils.setFullscreen(this);
			// The same App.zoomTransitions switch picks the matching exit transition in finish.
			if(App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			setContentView(layoutID);

			// With no extras this throws, and the catch ends onCreate before the receiver is
			// registered or any request is sent.
			Bundle extras = getIntent().getExtras();
			uid = extras.getString("uid");
			nick = extras.getString("nick");
			photo = extras.getString("photo");
			screenWidth = AppUtils.getScreenWidth();
			showNick();
			// "0" means no photo. A null photo still loads the thumbnail, because "0".equals(null)
			// is false.
			if(!"0".equals(photo))
				loadImage("http://messaging-host.example/chat/thumb/" + uid + ".jpg", null);
			// Registered before refresh, so a broadcast that arrives while the request is pending
			// is still received.
			LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("unfriended"));
			refresh();
		}
		catch(Exception e) { }
	}

	protected void showNick() {
		try {
			if(nick != null)
				((TextView)findViewById(AppUtils.getResourceId("id", "usernick"))).setText(Html.fromHtml(nick));
		}
		catch(Exception e) { }
	}

	/**
	 * Asks the server for the user's info; UserInfoCallback hands the reply to parseUserInfo.
	 */
	protected void refresh() {
		try {
			// The uid is URL-encoded, and the session parameters are appended after it.
			String url = "https://chat.example/api/?ac=8&ruid=" + Uri.encode(uid) + AppUtils.getSessionParams();
			Request request = new Request.Builder().url(url).build();
			App.httpClient.newCall(request).enqueue(new UserInfoCallback(this, this));
		}
		catch(Exception e) { }
	}

	/**
	 * The reply is [uid, nick, status, location, age, about, photoFlag, photo ids, friendState].
	 * Anything else (such as "0" for an unknown user) shows alert 1, whose button closes.
	 */
	protected void parseUserInfo(String body) {
		try {
			// A body that is not a JSON array, such as "0", throws here and falls through to alert
			// 1.
			JSONArray info = new JSONArray(body);
			nick = info.getString(1);
			showNick();
			String[] fields = {"userstatus", "userlocation", "userage", "userabout"};
			// Field i reads reply index i + 2: status 2, location 3, age 4, about 5.
			for(int i = 0; i < fields.length; i++)
				((TextView)findViewById(AppUtils.getResourceId("id", fields[i]))).setText(Html.fromHtml(info.getString(i + 2)));
			// An empty list is skipped, since split would otherwise give one empty id. For "3,5",
			// two rows load uid_3.jpg and uid_5.jpg.
			if(info.getString(7).length() > 0) {
				String[] ids = info.getString(7).split(",");
				for(int i = 0; i < ids.length; i++)
					loadImage("http://service.example/media/chatphotos/" + uid + "_" + ids[i] + ".jpg", new ImageView(this));
			}
			// Only "1" counts as a friend, and any other value shows the friend request button.
			// Index 6 is not read here.
			updateFriendButtons("1".equals(info.getString(8)));
		}
		catch(Exception e) {
			// Any fields already set before the failure stay on screen behind the alert.
			showAlert(1, null);
		}
	}

	/**
	 * A null row loads the avatar; otherwise the photo goes into the row, added to the photo list.
	 */
	protected void loadImage(String url, ImageView row) {
		try {
			// The cache suffix goes in as the query string, so every URL gets it.
			url += "?" + App.cacheSuffix;
			// The "female" drawable is the placeholder while Glide loads.
			int resId = AppUtils.getResourceId("drawable", "female");
			if(row == null) {
				ImageView avatar = (ImageView)findViewById(AppUtils.getResourceId("id", "userphoto"));
				Glide.with(this).load(url).asBitmap().placeholder(resId).into(new UserAvatarTarget(this, avatar));
			}
			else {
				((LinearLayout)findViewById(AppUtils.getResourceId("id", "userphotos"))).addView(row);
				ImageView header = (ImageView)findViewById(AppUtils.getResourceId("id", "userheader"));
				Glide.with(this).load(url).asBitmap().placeholder(resId).into(new UserPhotoTarget(this, row, header));
			}
		}
		catch(Exception e) { }
	}

	protected void showBitmap(Bitmap bmp, ImageView view) {
		try {
			view.setImageBitmap(bmp);
			AppUtils.showView(view);
		}
		catch(Exception e) { }
	}

	/**
	 * Friends see the unfriend button, everyone else the friend request button.
	 */
	protected void updateFriendButtons(boolean friend) {
		try {
			View add = findViewById(AppUtils.getResourceId("id", "userfriend"));
			View remove = findViewById(AppUtils.getResourceId("id", "userunfriend"));
			if(friend) {
				AppUtils.hideView(add);
				AppUtils.showView(remove);
			}
			else {
				AppUtils.showView(add);
				AppUtils.hideView(remove);
			}
		}
		catch(Exception e) { }
	}

	/**
	 * Type 0 offers to try again (refresh); types 1 and 2 have one "done" button, and 1 closes.
	 * A null msg shows the no-connection text.
	 */
	protected void showAlert(int type, String msg) {
		try {
			Dialog dialog = new Dialog(this);
			AppUtils.styleDialog(dialog);
			dialog.setContentView(AppUtils.getResourceId("layout", "alert"));
			TextView txt = (TextView)dialog.findViewById(AppUtils.getResourceId("id", "alerttext"));
			if(msg == null)
				msg = getResources().getString(AppUtils.getResourceId("string", "no_connection"));
			txt.setText(msg);
			Button cancel = (Button)dialog.findViewById(AppUtils.getResourceId("id", "alertcancel"));
			cancel.setOnClickListener(new DismissAndFinishClick(this, dialog));
			Button again = (Button)dialog.findViewById(AppUtils.getResourceId("id", "alertagain"));
			// Type 0 keeps both buttons and the layout's own label on the again button.
			if(type == 1 || type == 2) {
				AppUtils.hideView(cancel);
				again.setText(getResources().getString(AppUtils.getResourceId("string", "done")));
			}
			// The type goes to the click handler, which decides between a refresh and a close.
			again.setOnClickListener(new DialogOptionClick(this, dialog, type));
			dialog.show();
		}
		catch(Exception e) { }
	}

	public void tapFriend(View view) {
		new FriendRequestDialog(this, uid, nick);
	}

	public void tapUnfriend(View view) {
		new UnfriendDialog(this, uid, nick);
	}

	public void tapBlock(View view) {
		new DislikeDialog(this, uid, nick);
	}

	public void tapPosts(View view) {
		openWithUser(SearchActivity.class);
	}

	public void tapMessage(View view) {
		openWithUser(SendMessageActivity.class);
	}

	/**
	 * Only uid and nick are passed on, not photo.
	 */
	protected void openWithUser(Class<?> screen) {
		try {
			Intent intent = new Intent(this, screen);
			intent.putExtra("uid", uid);
			intent.putExtra("nick", nick);
			startActivity(intent);
		}
		catch(Exception e) { }
	}

	public void tapBack(View view) {
		finish();
	}

	@Override
	public void finish() {
		// The exit transition is chosen after super.finish, mirroring the entry transition chosen
		// in onCreate.
		super.finish();
		try {
			if(App.zoomTransitions)
				AppUtils.overrideZoomOutFast(this);
			else
				AppUtils.overrideSlideBackTransition(this, App.slideLeft);
		}
		catch(Exception e) { }
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistered before super.onDestroy.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		}
		catch(Exception e) { }
		super.onDestroy();
	}
}
