/*
 * Runs the friends screen, which lists friend thumbnails, hosts a chat feed and offers invite,
 * help and share actions. onCreate builds the layout and then starts the friend list request
 * through requestPage. requestPage queues an OkHttp call and passes an action code to
 * FriendResponseCallback, and updateOnUiThread hands a FriendActionTask back to the main thread.
 * The chat feed is created on the first resume and paused on pause and destroy. Most methods drop
 * any exception in an empty catch, so a failed step leaves the screen as it was.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import okhttp3.Request;

import org.json.JSONArray;

public class FriendActivity extends Activity {
	/**
	 * Built by initChatArea on the first onResume, then paused and resumed with the activity; a
	 * later initChatArea call pauses the old feed before replacing it.
	 */
	protected ChatFeed chatManager = null;
	protected ImageButton backButton = null;
	/**
	 * Set in onCreate; loadThumbs inflates every thumbnail row with it.
	 */
	protected LayoutInflater inflater = null;
	protected boolean ready = true;

	/**
	 * Container found by loadThumbs; each call appends one row per friend to it.
	 */
	protected LinearLayout thumbsLayout = null;


	/**
	 * The share text is the localized "joingroup" string, a space, the user's nick, a colon and a
	 * fixed address, passed to AppUtils.shareText.
	 */
	public void shareJoinGroup() {
		try {
			int joinGroupId = AppUtils.getResourceId("string", "joingroup");
			String text = getResources().getString(joinGroupId);
			if (text == null)
				text = "";
			text += " " + App.getUserNick() + " : http://promo.example/a";
			AppUtils.shareText(text);
		} catch (Exception e) {
		}
	}

	/**
	 * Puts the count on the add-friend badge button and makes it visible; for example, 3 shows as
	 * "3".
	 */
	protected void setAddFriendCount(int count) {
		try {
			int btnId = AppUtils.getResourceId("id", "ibutton_addfriend_num");
			Button btn = (Button) findViewById(btnId);
			btn.setText(String.valueOf(count));
			AppUtils.showView(btn);
		} catch (Exception e) {
		}
	}

	/**
	 * Network callbacks run off the main thread, so they pass their action code and text through
	 * here; FriendActionTask receives both and runs on the UI thread.
	 */
	protected void updateOnUiThread(int action, String text) {
		try {
			runOnUiThread(new FriendActionTask(this, action, text));
		} catch (Exception e) {
		}
	}

	protected void setDefaultThumb(ImageView iv) {
		try {
			int resId = AppUtils.getResourceId("drawable", "female");
			iv.setImageResource(resId);
		} catch (Exception e) {
		}
	}

	/**
	 * Expects a JSON array of two-element rows, [uid, photoFlag]. For example,
	 * [["42","1"],["7","0"]] adds two rows: uid 42 loads its remote thumbnail and uid 7 gets the
	 * default drawable.
	 */
	protected void loadThumbs(String text) {
		try {
			int llId = AppUtils.getResourceId("id", "thumblayout");
			int imId = AppUtils.getResourceId("id", "thumbphoto");
			thumbsLayout = (LinearLayout) findViewById(AppUtils.getResourceId("id", "friendthumbs"));
			int rowId = AppUtils.getResourceId("layout", "thumbrow");
			JSONArray json = new JSONArray(text);
			int len = json.length();

			// each row holds the friend's uid and a "1" flag when a photo exists
			for (int i = 0; i < len; i++) {
				JSONArray row = json.getJSONArray(i);
				String uid = row.getString(0);
				String photo = row.getString(1);
				LinearLayout ll = (LinearLayout) inflater.inflate(rowId, null);
				View iwrapper = ll.findViewById(llId);
				ImageView iv = (ImageView) ll.findViewById(imId);
				// tapFriendProfile reads the uid back from the tapped view's tag, so the tag must
				// hold the plain uid string.
				iwrapper.setTag(uid);
				thumbsLayout.addView(ll);
				if ("1".equals(photo))
					loadThumbnail(uid, iv);
				else
					setDefaultThumb(iv);
			}
			// An empty array adds no rows and shows the header text in their place.
			if (len <= 0)
				showFriendsCount();

		} catch (Exception e) {
		}
	}

	/**
	 * Returns as soon as the call is queued on the shared App.httpClient. The action code tells
	 * the callback which request it is answering: 0 for loadFriends and 1 for loadOnlineFriends.
	 */
	protected void requestPage(String url, int action) {
		try {
			Request request = new Request.Builder().url(url).build();
			App.httpClient.newCall(request).enqueue(new FriendResponseCallback(this, action));
		} catch (Exception e) {
		}
	}

	/**
	 * The thumbnail address is the uid followed by ".jpg"; loadImage then adds the cache suffix.
	 */
	protected void loadThumbnail(String uid, ImageView iv) {
		try {
			String url = "http://service.example/chat/thumb/" + uid + ".jpg";
			loadImage(url, iv);
		} catch (Exception e) {

		}
	}

	/**
	 * The current feed is paused before the new one takes over the same list view. clear is passed
	 * on to ChatFeed unchanged.
	 */
	protected void initChatArea(boolean clear) {
		try {
			int laId = AppUtils.getResourceId("id", "friendchatarea");
			ListView lv = (ListView) findViewById(laId);
			if (chatManager != null)
				chatManager.pause();
			chatManager = new ChatFeed(this, lv, clear);
		} catch (Exception e) {
		}
	}

	protected void attachEntryTouch() {
		try {
			int eId = AppUtils.getResourceId("id", "friendchatentry");
			EditText entry = (EditText) findViewById(eId);
			entry.setOnTouchListener(new FriendTouchListener(this));
		} catch (Exception e) {
		}

	}

	/**
	 * flag selects the text and button keys: 0 gives no_friends with friends_add, 1 gives
	 * help_friends with done, and 2 gives no_email with done. The same flag goes to
	 * FriendDialogClickListener, so the single button can act per case.
	 */
	protected void showAlert(int flag) {
		try {
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int colorId = AppUtils.getResourceId("color", "color_dark_translucent");
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
			int alertId = AppUtils.getResourceId("layout", "alert");
			dialog.setContentView(alertId);
			TextView tv = (TextView) dialog.findViewById(AppUtils.getResourceId("id", "alerttext"));
			String textKey = "";
			String buttonKey = "";

			switch (flag) {

			case 0:
				textKey = "no_friends";
				buttonKey = "friends_add";
				break;
			case 1:
				textKey = "help_friends";
				buttonKey = "done";
				break;
			case 2:
				textKey = "no_email";
				buttonKey = "done";
				break;
			}

			int textResId = AppUtils.getResourceId("string", textKey);
			String text = getResources().getString(textResId);
			tv.setText(text);

			// The cancel button is hidden, so the dialog offers one action only.
			Button cancelButton = (Button) dialog.findViewById(AppUtils.getResourceId("id", "alertcancel"));
			AppUtils.hideView(cancelButton);

			Button button = (Button) dialog.findViewById(AppUtils.getResourceId("id", "alertagain"));
			int buttonResId = AppUtils.getResourceId("string", buttonKey);
			String buttonText = getResources().getString(buttonResId);
			button.setText(buttonText);
			button.setOnClickListener(new FriendDialogClickListener(this, dialog, flag));
			dialog.show();

		} catch (Exception e) {
		}

	}

	/**
	 * The cache suffix is appended to the URL. For example, ".../42.jpg" becomes ".../42.jpg?"
	 * followed by App.cacheSuffix, and Glide keys its cache on that string. The female drawable
	 * shows while the image loads.
	 */
	protected void loadImage(String url, ImageView iv) {
		try {
			url += "?" + App.cacheSuffix;
			com.bumptech.glide.request.target.BitmapImageViewTarget target = new com.bumptech.glide.request.target.BitmapImageViewTarget(iv);
			int resId = AppUtils.getResourceId("drawable", "female");
			Glide.with(this).load(url).asBitmap().placeholder(resId).into(target);
		} catch (Exception e) {
		}
	}

	public void openPost() {
		try {
			Intent intent = new Intent(FriendActivity.this, PostActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for the friend list with ac=26 and the language parameters, as action 0.
	 */
	protected void loadFriends() {
		try {
			String url = "https://service.example/chat/?ac=26" + AppUtils.getLangParams();
			requestPage(url, 0);
		} catch (Exception e) {
		}

	}

	/**
	 * Hides the online header, requests online friends with ac=27 as action 1, and then checks for
	 * a session key.
	 */
	protected void loadOnlineFriends() {
		try {
			TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "friendsonline"));
			AppUtils.hideView(tv);
			String url = "https://service.example/chat/?ac=27" + AppUtils.getLangParams();
			requestPage(url, 1);
			checkEmail();

		} catch (Exception e) {
		}

	}

	/**
	 * The header reads the upper-cased "friends" string, a space and the "friends_chat" string. If
	 * either lookup is null the old text stays, but the view is still shown.
	 */
	protected void showFriendsCount() {
		try {
			TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "friendsonline"));
			String friends = AppUtils.getStringResUpper("friends");
			String chat = AppUtils.getStringResUpper("friends_chat");
			if (friends != null && chat != null) {
				friends += " " + chat;
				tv.setText(friends);
			}
			AppUtils.showView(tv);

		} catch (Exception e) {
		}
	}

	/**
	 * Clears the loaded flag that onCreate set, and uses the exit animation that matches the entry
	 * one chosen in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			App.setDataLoaded(false);
			if (App.zoomTransitions)
				AppUtils.overrideZoomOutFast(this);
			else
				AppUtils.overrideSlideBackTransition(this, App.slideLeft);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the header text and then the no-friends alert, whose button offers to add friends.
	 */
	protected void showNoFriends() {
		try {
			showFriendsCount();
			showAlert(0);
		} catch (Exception e) {
		}
	}

	/**
	 * A null session key opens alert 2, the no-email message.
	 */
	protected void checkEmail() {
		try {
			if (App.getSessionKey() == null) {
				showAlert(2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each title is set only when its upper-cased string lookup is not null, so a missing string
	 * keeps the layout's own text.
	 */
	protected void setFriendTitles() {
		try {
			TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "trow3title"));
			String title = AppUtils.getStringResUpper("friends");
			if (title != null) {
				tv.setText(title);
			}
			tv = (TextView) findViewById(AppUtils.getResourceId("id", "trow4title"));
			title = AppUtils.getStringResUpper("invites");
			if (title != null) {
				tv.setText(title);
			}
			tv = (TextView) findViewById(AppUtils.getResourceId("id", "trow5title"));
			title = AppUtils.getStringResUpper("friends_help");
			if (title != null) {
				tv.setText(title);
			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// Resources are initialised first because every getResourceId call after it depends on
			// them.
			AppUtils.initResources();
			int frameId = AppUtils.getResourceId("layout", "friends");

			AppUtils.setFullscreen(this);
			// The transition and theme are applied before setContentView, and finish later picks
			// the matching exit animation.
			if (App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			setContentView(frameId);

			inflater = (LayoutInflater) FriendActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// loadFriends only queues the request, so its reply comes after onCreate, once the
			// inflater and views exist.
			loadFriends();
			attachEntryTouch();
			setFriendTitles();
			// Reached only if every earlier step succeeded; finish resets the flag.
			App.setDataLoaded(true);

		} catch (Exception e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {

		try {
			chatManager.pause();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onPause() {
		try {

			chatManager.pause();

		} catch (Exception e) {
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		try {
			// The first resume creates the feed without clearing it; later resumes restart the
			// feed that onPause stopped.
			if (chatManager == null)
				initChatArea(false);
			else
				chatManager.resume();

		} catch (Exception e) {
		}
		super.onResume();

	}



	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) {
		}

	}

	/**
	 * Opens UserActivity with the uid taken from the view's tag and a "photo" extra of "2".
	 */
	public void tapFriendProfile(View view) {
		try {
			String uid = view.getTag().toString();
			Intent intent = new Intent(FriendActivity.this, UserActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("photo", "2");
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens InviteActivity, the pending-invites screen.
	 */
	public void tapFriendAdd(View view) {
		try {
			Intent intent = new Intent(FriendActivity.this, InviteActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}

	}

	public void tapFriendHelp(View view) {
		try {
			showAlert(1);

		} catch (Exception e) {
		}
	}

	/**
	 * The "friends" query makes OnlineActivity switch to its friends-only list and title.
	 */
	public void tapFriendList(View view) {
		try {
			Intent intent = new Intent(FriendActivity.this, OnlineActivity.class);
			intent.putExtra("query", "friends");
			startActivity(intent);
		} catch (Exception e) {
		}
	}
}
