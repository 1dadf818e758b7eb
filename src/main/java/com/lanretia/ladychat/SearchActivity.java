/*
 * Lists chat posts found either for a user id or for a text query passed in the intent extras.
 * loadFromIntent builds baseUrl, attaches a ChatPostAdapter to the BounceListView, registers
 * SearchReceiver for local "moredata" broadcasts and fetches the first page. SearchCallback hands
 * the response body to handleResults, which parses a JSON array and adds the posts. For uid
 * searches only, fetchMore requests the next page after the adapter's last post id. The receiver
 * is unregistered again in tapBack and onDestroy.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;

import okhttp3.Request;

public class SearchActivity extends Activity {

	protected final boolean useLocalCache = false;
	protected final boolean autoLoad = true;
	protected BounceListView postsList = null; 
	protected ChatPostAdapter adapter = null;
	/**
	 * Cleared after the first non-empty result, so only that result scrolls the list to the top.
	 */
	protected boolean firstLoad = true;
	protected String baseUrl = null;
	protected String queryLabel = null;
	protected boolean byUid = false;
	/**
	 * Once true, later empty pages no longer show the no-results toast.
	 */
	protected boolean hasResults = false;
	private BroadcastReceiver moreDataReceiver = new SearchReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = 0;

		try {
			
			// Common activity setup
			AppUtils.initResources();

			// Retrieve layout ID and set up the activity, note this activity uses layout userposts 
			layoutID = AppUtils.getResourceId("layout", "userposts");
			AppUtils.setFullscreen(this);
			
			if(App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else 
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			
			// Show layout
			setContentView(layoutID);
			byUid = false;
			hasResults = false;
			
			// Without a session the screen stays empty: no adapter, no receiver and no request.
			if(!AppUtils.isLoggedIn()) {
				AppUtils.showLoginError();
				
			}
			else
				loadFromIntent();
									
		}
		catch(Exception e) { }
		


	}
	


	
	/**
	 * A uid wins over a query; with no extras or neither value, nothing is loaded. The title and
	 * queryLabel use the nick for uid searches and the query otherwise.
	 */
	protected void loadFromIntent() {
		
		Intent intent = null;
		Bundle savedData = null;
		String uid = null;
		String query = null;
		String nick = null;
		int mode = -1;
		String val = null;
		TextView tv = null;
		
		try {
			// See if received extras
			intent = getIntent();
			
			if((savedData = intent.getExtras()) != null) {

				nick = savedData.getString("nick");
				uid = savedData.getString("uid");
				query = savedData.getString("query");				

				if(uid != null || query != null) {
					
					// Query by uid when available
					if(uid != null)
						byUid = true;
					
					// Determine mode 
					mode = byUid ? 19 : 2;
					// For example, uid "42" gives mode 19 with qy=42, and query "red car" gives
					// mode 2 with qy=red%20car.
					val = byUid ? uid : query;
					if(byUid)
						queryLabel = nick;
					else
						queryLabel = query;
														
					// Prepare base url
					baseUrl = "https://chat.example/ladychat/?ac=" + mode + "&qy=" + Uri.encode(val) + AppUtils.getSessionParams();
					
					// Start adapter and bouncing listview
					postsList = (BounceListView)findViewById(AppUtils.getResourceId("id", "userpostslist"));					
					setupAdapter(this);
					
					// Start listening
					registerMoreData();
					
					// Fetch posts
					fetchResults(baseUrl, true);
					
					// Modify text				
					tv = (TextView) findViewById(AppUtils.getResourceId("id", "userpoststitle"));
					if(byUid) 
						tv.setText(nick);
					else
						tv.setText(query);	
					
				}
			}
		}
		catch(Exception e) { }
	}
	

	
	protected void setupAdapter(Context context) {
		
		try {
							
			adapter = new ChatPostAdapter(context);		
			// Use mode 1 when listing by uid
			if(byUid)
				adapter.setMode(1);
			postsList.setAdapter(adapter);
												
			// Scroll to top 
			postsList.scrollToTop();
			postsList.setBounce(true);						
		}
		catch(Exception e) { }
		
	}
	
	
	
	/**
	 * replace is passed through SearchCallback to handleResults: true for the first page, false
	 * when appending a further page.
	 */
	protected void fetchResults(String url, boolean replace) {
				
		Request request = null;
		
		try {			
					
			// Build request			
			request = new Request.Builder().url(url).build();
			
			// Fire off the request								
			App.httpClient.newCall(request).enqueue(new SearchCallback(this, this, replace));			
		}
		catch(Exception e) { }
		
	}	

	
	
	/**
	 * Pages by adding the adapter's last post id as botcid; nothing is fetched without an adapter
	 * or a last id.
	 */
	protected void fetchMore() {
		
		String last = null;		
		String lastParam = null;
		
		try { 

			if(byUid) {
				// Only a search by uid loads additional results
				last = adapter == null ? null : adapter.getLastPostId();						
				if(last != null) {
					lastParam = "&botcid=" + Uri.encode(last);
					// Add to base url 
					fetchResults(baseUrl + lastParam, false);
				}
			}			
		}
		catch(Exception e) { }
		
	}
	

	
	
	/*==================================================
	* Network stuff
	*================================================*/
	
	protected void handleResults(String body, boolean replace) {
				
		// An empty body or an empty array goes to showNoResults; otherwise the posts are added,
		// replacing or appending as requested.
		JSONArray posts = null;

		try {
										
			if(body == null || body.length() == 0)
				showNoResults();
			else {
				
				posts = new JSONArray(body);
				if(posts == null || posts.length() == 0) 
					showNoResults();
				else {
					
					hasResults = true;
					
					// Check if we need to reinit the adapter
					if(adapter == null)
						setupAdapter(this);
					
					// Now add the posts
					adapter.addPosts(posts, replace);						
					adapter.notifyDataSetChanged();

					// Let the app know more data was loaded
					App.setDataLoaded(true);
					
					if(firstLoad)
						postsList.scrollToTop();

					firstLoad = false;
				}
					
			}		
		}
		catch(Exception e) { }
		
		
	}
	
	protected void stopListening() {
		try {
			unregisterMoreData();
		}
		catch(Exception e) { }
	}
	

	protected void showNoResults() {

		int resId = 0;
		String msg = null;  		

		try {

			if(!hasResults) {
				// For a query search the label is appended, for example the "no_results" text
				// followed by " red car"; uid searches show "no_comments" alone.
				resId = AppUtils.getResourceId("string", byUid ? "no_comments" : "no_results");
				msg = App.currentChat.getResources().getString(resId);
				// Add query name
				msg = byUid ? msg : (msg + " " + queryLabel);
				AppUtils.showToast(msg, false);
			}
		}
		catch(Exception e) { }
		
	}

	
	/*=================================================
	* Listeners 
	*=================================================*/

	
	protected void registerMoreData() {
		
		try {

			LocalBroadcastManager.getInstance(this).registerReceiver(moreDataReceiver, new IntentFilter("moredata"));
			
		}
		catch(Exception e) { }		
	
	}
	

	protected void unregisterMoreData() {

		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(moreDataReceiver);
		}
		catch(Exception e) { }
		
	}
	

	
	@Override
	protected void onDestroy() {
		// Leaving by the back key or any other way stops listening too.
		stopListening();
		// stopListening runs before super.onDestroy, so the receiver is also removed when the
		// activity closes some way other than tapBack.
		super.onDestroy();
	}

	public void tapBack(View v) {
		try {

			// The receiver is removed before finishing so no further "moredata" broadcast reaches
			// this closing screen.
			stopListening();			
			finish();			
		}
		catch(Exception e) { }

	}
	

}
