/*
 * Shows pending friend invites in a bouncing list. onCreate sets the title and calls
 * initInviteList, which finds the list, attaches a fresh InviteAdapter and requests the invites
 * with ac=22. The reply reaches handleInvites through InviteCallback, which appends the rows.
 * tapShare builds the same share text as FriendActivity.shareJoinGroup.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import org.json.JSONArray;

public class InviteActivity extends Activity {
	protected final boolean showEmpty = false;
	protected final boolean bounceEnabled = true;
	protected final boolean dividersEnabled = true;
	protected final int columns = 1;
	protected BounceListView invitesList = null;
	protected ListView listView = null;
	protected InviteAdapter inviteAdapter = null;

	protected void fetchInvites() {
		try {

			String url = "https://service.example/chat/?ac=22" + AppUtils.getLangParams();
			requestUrl(url);
		} catch (Exception e) {
		}

	}

	/**
	 * The body is a JSON array. An empty array changes nothing; otherwise the rows are appended
	 * with addPosts(json, false), the list is refreshed, a sound plays and the view jumps to the
	 * top. If no adapter exists yet, initInviteList builds one, which also starts another fetch.
	 */
	protected void handleInvites(String body) {
		try {

			JSONArray json = new JSONArray(body);
			if (json != null && json.length() != 0) {
				if (inviteAdapter == null) {
					initInviteList();
				}
				inviteAdapter.addPosts(json, false);
				inviteAdapter.notifyDataSetChanged();
				AppUtils.playRingtone();
				invitesList.setSelection(0);
				invitesList.resetScroll();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The list view must be found first because createInviteAdapter attaches the new adapter to
	 * it.
	 */
	protected void initInviteList() {
		try {
			invitesList = (BounceListView) this.findViewById(AppUtils.getResourceId("id", "inviteslist"));
			createInviteAdapter();
			fetchInvites();

		} catch (Exception e) {
		}
	}

	/**
	 * Queues the call on the shared client; InviteCallback receives this activity to deliver the
	 * reply.
	 */
	protected void requestUrl(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			App.httpClient.newCall(request).enqueue(new InviteCallback(this, this));

		} catch (Exception e) {
		}

	}

	/**
	 * Each call replaces any earlier adapter with an empty one and resets the scroll.
	 */
	protected void createInviteAdapter() {
		try {
			inviteAdapter = new InviteAdapter(this);
			invitesList.setAdapter(inviteAdapter);
			invitesList.resetScroll();
			invitesList.setBounce(bounceEnabled);

		} catch (Exception e) {
		}
	}

	protected void showPendingTitle() {
		try {
			TextView tv = (TextView) findViewById(AppUtils.getResourceId("id", "pendingtitle"));
			String title = AppUtils.getStringResUpper("pending");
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 is handled: it reads an email from the returned contact data and
		// tests it for an "@". Other codes do nothing.
		switch (requestCode) {
		case 1:
			try {
				String email = AppUtils.getContactInfo(data, this);
				AppUtils.containsText(email, "@");
			} catch (Exception e) {
			}

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Resources are initialised before any id lookup, and the transition and theme are
			// applied before the layout is set.
			AppUtils.initResources();
			int frameId = AppUtils.getResourceId("layout", "friendinvites");
			AppUtils.setFullscreen(this);
			if (App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			setContentView(frameId);
			showPendingTitle();
			initInviteList();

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

	public void tapBook(View view) {
	}

	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the join-group text plus the user's nick and a fixed address, as
	 * FriendActivity.shareJoinGroup does.
	 */
	public void tapShare(View view) {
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

	public void tapPending(View view) {
	}
}
