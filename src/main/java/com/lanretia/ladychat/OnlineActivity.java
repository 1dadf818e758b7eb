/*
 * Lists users who are online, or only online friends when the intent's "query" extra is "friends".
 * onCreate resets the friends flag, sets the default title and calls initOnlineList.
 * initOnlineList reads the extra, attaches a fresh adapter and calls fetchOnline, which requests
 * ac=20 for friends or ac=6 for everyone. The reply goes through OnlineFetchCallback to
 * handleOnlineJson, which replaces the rows.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import org.json.JSONArray;

public class OnlineActivity extends Activity {
	protected final boolean hasHeader = false;
	protected final boolean bounceEnabled = true;
	protected final boolean dividerEnabled = true;
	protected BounceListView onlineList = null;
	protected ListView listView = null;
	protected ChatPostAdapter onlineAdapter = null;
	protected View emptyView = null;
	/**
	 * Set only by initOnlineList and read by fetchOnline to choose the request.
	 */
	boolean friendsOnly = false;

	/**
	 * When the user is not logged in, a no-connection toast appears and nothing is requested.
	 * Otherwise friendsOnly true gives ac=20 and false gives ac=6.
	 */
	protected void fetchOnline() {
		try {
			if (AppUtils.isLoggedIn() == false) {
				AppUtils.showShortToastRes(AppUtils.getResourceId("string", "no_connection"));
			} else {
				int acParam = friendsOnly ? 20 : 6;
				String url = "https://service.example/chat/?ac=" + acParam + AppUtils.getLangParams();
				requestUrl(url);
			}

		} catch (Exception e) {
		}

	}

	protected void requestUrl(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			App.httpClient.newCall(request).enqueue(new OnlineFetchCallback(this, this));

		} catch (Exception e) {
		}

	}

	protected void initOnlineList() {
		try {
			Bundle dataBundle = getIntent().getExtras();
			if (dataBundle != null) {
				String query = dataBundle.getString("query");
				if (query != null) {
					// The friends title overwrites the one showOnlineTitle set earlier in
					// onCreate, so showOnlineTitle must run first.
					if ("friends".equals(query)) {
						friendsOnly = true;
						TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "onlinetitle"));
						int titleId = AppUtils.getResourceId("string", "friends");
						String title = getResources().getString(titleId);
						if (title != null) {
							tv.setText(title.toUpperCase());
						}

					}
				}
			}

			// The list view must be found before createOnlineAdapter attaches the adapter, and
			// fetchOnline runs last so it sees the final friendsOnly value.
			onlineList = (BounceListView) this.findViewById(AppUtils.getResourceId("id", "onlinelist"));
			createOnlineAdapter();
			fetchOnline();

		} catch (Exception e) {
		}
	}

	/**
	 * replacePosts swaps in the whole reply, so each fetch replaces the list instead of adding to
	 * it. An empty array keeps the rows already shown.
	 */
	protected void handleOnlineJson(String body) {
		try {

			JSONArray json = new JSONArray(body);
			if (json != null && json.length() != 0) {
				if (onlineAdapter == null) {
					initOnlineList();
				}
				onlineAdapter.replacePosts(json);
				onlineAdapter.notifyDataSetChanged();
				AppUtils.playRingtone();
				onlineList.setSelection(0);
				onlineList.resetScroll();
			}
		} catch (Exception e) {

		}
	}

	protected void createOnlineAdapter() {
		try {

			// Each call attaches a new adapter and resets the scroll.
			onlineAdapter = new ChatPostAdapter(this);
			onlineList.setAdapter(onlineAdapter);
			onlineList.resetScroll();
			onlineList.setBounce(bounceEnabled);

		} catch (Exception e) {
		}
	}

	protected void showOnlineTitle() {
		try {
			TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "onlinetitle"));
			String title = AppUtils.getStringResUpper("online");
			if (title != null) {
				tv.setText(title);
			}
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			AppUtils.initResources();
			int frameId = AppUtils.getResourceId("layout", "online");
			AppUtils.setFullscreen(this);
			if (App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			setContentView(frameId);
			// Cleared before initOnlineList, so only an intent extra of "friends" turns it on.
			friendsOnly = false;
			showOnlineTitle();
			initOnlineList();

		} catch (Exception e) {

		}

	}

	@Override
	public void onDestroy() {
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

	/**
	 * Closes the screen through finish, which plays the matching exit animation.
	 */
	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) {
		}

	}

}
