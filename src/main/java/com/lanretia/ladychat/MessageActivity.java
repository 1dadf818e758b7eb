/*
 * Shows the user's message inbox. initMessageList attaches an adapter, registers local broadcast
 * receivers, shows the messages cached in the "messages" preference and then requests newer ones
 * from the server. Replies reach handleMessages through MessageFetchCallback, which merges them
 * and saves the list again. Deleting a message removes it on the server and locally, saves the
 * list and rebuilds it from the saved copy. The static lastFetchTime throttles fetches across
 * every instance of the screen.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import org.json.JSONArray;

public class MessageActivity extends Activity {
	protected final boolean autoScroll = false;
	protected final boolean loading = false;
	protected final boolean enabled = true;
	protected final boolean visible = true;

	protected BounceListView messageList = null;
	protected ListView listView = null;
	protected MessageListAdapter messageAdapter = null;
	protected boolean scrollPending = false;
	/**
	 * Static, so the three-second throttle also covers a screen that is closed and reopened; for
	 * example, reopening within two seconds skips the fetch.
	 */
	protected static long lastFetchTime = 0;
	private BroadcastReceiver deleteReceiver = new MessageDeleteReceiver(this);

	protected void fetchNewMessages() {

		try {
			long now = System.currentTimeMillis();
			// throttle requests to one every three seconds
			if (now - lastFetchTime < 3000)
				return;
			lastFetchTime = now;
			// The newest known id goes to the server, or "0" when there are no posts. For example,
			// a first post id of "123" gives "...ac=10&mid=123". A call at 10000 ms after one at
			// 8000 ms returns early, because 2000 is less than 3000.
			String mid = "0";
			if (messageAdapter != null) {
				String firstId = messageAdapter.getFirstPostId();
				if (firstId != null)
					mid = firstId;
			}
			// Encoding keeps ids that contain reserved characters inside the mid value.
			mid = Uri.encode(mid);
			String langParams = AppUtils.getLangParams();
			String url = "https://service.example/chat/?ac=10&mid=" + mid + langParams;
			requestUrl(url);

		} catch (Exception e) {

		}
	}

	protected void removeMessage(int index) {
		try {
			// The server delete must come first, because it reads the id at this index before
			// remove shifts later entries down. The list is saved before the refresh because
			// refreshMessageList rebuilds from the saved copy.
			deleteOnServer(index);
			messageAdapter.posts.remove(index);
			saveMessages();
			refreshMessageList();
		} catch (Exception e) {
		}

	}

	protected void handleMessages(String body) {
		try {


			if (body != null && body.length() != 0) {

				// A body of "0" means the login failed and shows an error toast; "[]" shows the
				// no-messages toast. Any other body is parsed and merged with addPosts(json,
				// true).
				if ("0".equals(body)) {
					int loginErrorId = AppUtils.getResourceId("string", "loginerror");
					AppUtils.showShortToastRes(loginErrorId);
				} else {
					JSONArray json = new JSONArray(body);
					if (json.length() == 0) {
						int emptyId = AppUtils.getResourceId("string", "no_messages");
						AppUtils.showShortToastRes(emptyId);
					} else {
						if (messageAdapter == null) {
							initMessageList();
						}
						messageAdapter.addPosts(json, true);
						saveMessages();
						messageAdapter.notifyDataSetChanged();
						AppUtils.playRingtone();
						messageList.setSelection(0);
						messageList.resetScroll();
						// A pending popup refresh runs once, after the new rows are in, and the
						// flag is then cleared.
						if (scrollPending) {
							messageAdapter.refreshPopup();
							scrollPending = false;
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	protected void initMessageList() {
		try {
			messageList = (BounceListView) this.findViewById(AppUtils.getResourceId("id", "mylist"));
			// The adapter is created before loadSavedMessages and fetchNewMessages add to it, and
			// the cached messages appear before the network reply.
			createMessageAdapter();
			registerReceivers();
			loadSavedMessages();
			fetchNewMessages();
		} catch (Exception e) {
		}
	}

	protected void deleteOnServer(int index) {
		try {
			// The server id is taken from getMessageId at that index. An empty value skips the
			// request.
			String mid = messageAdapter.getMessageId(index);
			if (!AppUtils.isNullOrEmpty(mid)) {
				mid = Uri.encode(mid);
				String server = "https://service.example/chat/";
				// Uses the base parameters instead of the language ones. sendGetRequest is called
				// without reading any result.
				String url = server + "?ac=29&mid=" + mid + AppUtils.getBaseParams();
				AppUtils.sendGetRequest(url);
			}
		} catch (Exception e) {

		}
	}

	protected void requestUrl(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			App.httpClient.newCall(request).enqueue(new MessageFetchCallback(this, this));

		} catch (Exception e) {
		}
	}

	/**
	 * Builds a new adapter and refills it from the saved preference instead of editing the old
	 * one, so the preference must be saved first.
	 */
	protected void refreshMessageList() {
		try {
			messageList = (BounceListView) this.findViewById(AppUtils.getResourceId("id", "mylist"));
			createMessageAdapter();
			loadSavedMessages();

		} catch (Exception e) {
		}
	}

	/**
	 * A null or empty preference, or an empty array, leaves the list unchanged.
	 */
	protected void loadSavedMessages() {
		try {
			String rawString = AppUtils.getPref("messages");
			if (rawString != null && rawString.length() != 0) {
				JSONArray json = new JSONArray(rawString);
				if (json.length() != 0) {
					if (messageAdapter == null) {
						initMessageList();
					}
					messageAdapter.addPosts(json, true);
					messageAdapter.notifyDataSetChanged();
					messageList.setSelection(0);
					messageList.resetScroll();
				}
			}

		} catch (Exception e) {

		}

	}

	protected void createMessageAdapter() {
		try {
			messageAdapter = new MessageListAdapter(this);
			messageList.setAdapter(messageAdapter);
			messageList.resetScroll();
			// Bounce is turned on through the enabled constant, which is always true.
			messageList.setBounce(enabled);
		} catch (Exception e) {

		}
	}

	private BroadcastReceiver moreReceiver = new MessageReceiver(this);

	/**
	 * "moremessages" and "messagedelete" broadcasts go to their own receivers, and onDestroy
	 * unregisters both.
	 */
	protected void registerReceivers() {
		try {
			android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(moreReceiver, new IntentFilter("moremessages"));
			android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("messagedelete"));

		} catch (Exception e) {
		}
	}

	public void shareFriends(View view) {
		try {
			AppUtils.shareText("http://promo.example/a");
		} catch (Exception e) {
		}
	}

	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) {
		}

	}

	@Override
	public void finish() {
		super.finish();
		try {
			if (App.zoomTransitions)
				AppUtils.overrideZoomOutFast(this);
			else
				AppUtils.overrideSlideBackTransition(this, App.slideLeft);
		} catch (Exception e) {
		}
	}

	protected void showPageTitle() {
		try {
			TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "pagetitle"));
			String title = AppUtils.getStringResUpper("messages");
			if (title != null) {
				tv.setText(title);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * "messagestop" stores the first post id; "messages" stores the whole list as JSON text, which
	 * loadSavedMessages parses back.
	 */
	protected void saveMessages() {
		try {
			String mid = messageAdapter.getFirstPostId();
			String json = messageAdapter.posts.toString();
			AppUtils.savePref("messagestop", mid);
			AppUtils.savePref("messages", json);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The same setup order as the other screens: resources, fullscreen, transition, theme
			// and then the layout, before the title and list.
			AppUtils.initResources();
			int frameId = AppUtils.getResourceId("layout", "messaging");
			AppUtils.setFullscreen(this);
			if (App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			setContentView(frameId);
			showPageTitle();
			initMessageList();

		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {
		try {
			// The receivers registerReceivers added go with the screen.
			android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(moreReceiver);
			android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
