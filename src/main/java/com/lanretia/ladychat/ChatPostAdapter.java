/*
 * Adapts chat posts, each a JSONArray of string fields, to list rows, and handles taps on a row's
 * avatar frame and topic. Field 0 is the cid, 1 the nick, 2 the tid, 3 the topic, 4 the message, 5
 * the time, 6 the uid and 7 the avatar flag. posts and rowViews stay in step: each inflated row
 * view is cached by position, dropped when posts are prepended or replaced, and kept when posts
 * are appended. Showing the last row can broadcast "moredata", and tapping a topic broadcasts
 * "topicpost"; both go out through App.currentChat.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import okhttp3.Callback;
import okhttp3.Request;

import org.json.JSONArray;

public class ChatPostAdapter extends ArrayAdapter implements OnClickListener {

    protected LayoutInflater inflater = null;
    /**
     * List of JSONArray rows; null until the first addPosts.
     */
    protected ArrayList posts = null;
    /**
     * View cache indexed like posts; a null slot means that row is inflated and bound the next
     * time it is displayed.
     */
    protected View [] rowViews = null;
    protected Activity activity = null;
    protected Intent moreDataIntent = null;
    protected final boolean showAvatars = false;
    protected final boolean compactMode = false;
    /**
     * Mode 1 turns off tap handling in onClick.
     */
    protected int mode = 0;

    public ChatPostAdapter(Context context) {
        // The layout id is handed to ArrayAdapter, but rows are actually inflated in getView.
        super(context, AppUtils.getResourceId("layout", "chatpost"));
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The context must be an Activity, which is used to start profile screens and to own
            // Glide loads.
            activity = (Activity) context;

        } catch (Exception e) { }
    }

    /**
     * Listeners for "topicpost" on App.currentChat get the topic, cid and tid of the tapped
     * post.
     */
    private void broadcastTopicPost(String topic, String cid, String tid) {

        try {
            Intent intent = new Intent("topicpost");
            intent.putExtra("topictopic", topic);
            intent.putExtra("topiccid", cid);
            intent.putExtra("topictid", tid);
            LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(intent);

        } catch (Exception e) { }
    }
   
    private void broadcastMoreData() {

        try {
            // One intent is built on first use and reused for every later broadcast.
            if(moreDataIntent == null) {
                moreDataIntent = new Intent("moredata");
            }
            LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(moreDataIntent);
        } catch (Exception e) { }
    }

    protected String getFirstPostId() {

        // Field 0 of the top row, which ChatPoller sends as topcid when asking for newer posts.
        return getPostField(0,0);
    }
    
    protected String getPostField(int pos, int num) {
    
        String p = null;
        try {
            if(posts == null)
                return p;
            // Only fields 0 to 8 are read; any other number, a missing row or a missing field
            // returns null.
            if(num >= 0 && num < 9)
                p = ((JSONArray)posts.get(pos)).getString(num);
        } catch (Exception e) { }  
        return p;
    }
    
    public void setMode(int m) {

         mode = m;
    }
    
    protected void loadAvatar(CircleImageView img, int pos) {

        try {
            // The image name is the poster's uid, field 6.
            loadImage("http://messaging-host.example/chat/thumb/"+getPostField(pos, 6)+".jpg", img);
        } catch (Exception e) { }
    }
    
    protected void loadImage(String url, CircleImageView img) {

        try {
            // The suffix goes after "?", so changing App.cacheSuffix gives a new URL for the
            // same avatar.
            url += "?" + App.cacheSuffix;
            ImageTarget target = new ImageTarget(this, img);
            Glide.with(activity)
                .load(url)
                .asBitmap().placeholder(R.drawable.female)
                .into(target); 
        } catch (Exception e) { }

    }

    protected void openUserProfile(String uid, String nick, String thumb) {

        try {
            Intent intent = new Intent(activity, UserActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("nick", nick);
            intent.putExtra("photo", thumb);
            activity.startActivity(intent);
        } catch (Exception e) { }
    }

    protected void replacePosts(JSONArray jsonPosts) {
        
        try {
            // Clearing posts sends addPosts down its replace branch, which also sizes rowViews to
            // the new count.
            posts = null;
            addPosts(jsonPosts, true);
        } catch (Exception e) { }
    }

    protected void addPosts(JSONArray jsonPosts, boolean prepend) {
           
        if(jsonPosts == null)
            return;
        
        try {
            
            // Create the new arraylist from json, skipping flagged posts
            int inCount = jsonPosts.length();
            ArrayList inPosts = new ArrayList(inCount);
            for(int x=0; x<jsonPosts.length(); x++) {
                JSONArray one = jsonPosts.getJSONArray(x);
                // Rows whose uid, field 6, ChannelFlags reports as flagged are dropped before any
                // merge.
                if(ChannelFlags.isFlagged(one.getString(6)))
                    continue;
                inPosts.add(one);
            }
            int count = inPosts.size();
            
            // Replace, prepend or add to the end
            if(posts == null) {
            
                // First batch: the filtered list becomes posts, and rowViews gets one empty slot
                // per row.
                posts = inPosts; 
                rowViews = new View[count];
                
            } else if(prepend) {
            
                // New rows go first, then the old ones. Every position shifts, so all cached views
                // are dropped: 10 old rows plus 3 new give 13 empty slots.
                inPosts.addAll(posts);
                posts = inPosts;
                rowViews = new View[inPosts.size()];
                
            } else {
            
                // Appending keeps positions, so the old views are copied into the larger array: 10
                // rows plus 3 keep views 0 to 9.
                posts.addAll(inPosts);
                View [] n = new View[posts.size()];  
                try {
                    for(int x=0; x<rowViews.length; x++)
                        n[x] = rowViews[x];
                } catch (Exception e) { }
                rowViews = n;
            }
            
        } catch (Exception e) { }
    }

    protected boolean bindPost(View v, int num) {
    
        try
        {
            JSONArray p = (JSONArray)posts.get(num);
            if(p == null)
                return false;
        
    	    CircleImageView pfpImgView = (CircleImageView)v.findViewById(AppUtils.getResourceId("id", "profile_image"));
            TextView tvMessage = (TextView)v.findViewById(AppUtils.getResourceId("id", "chat_post")); 
    	    TextView tvNick = (TextView)v.findViewById(AppUtils.getResourceId("id", "profile_name")); 
            TextView tvTime = (TextView)v.findViewById(AppUtils.getResourceId("id", "post_time")); 
            TextView tvTopic = (TextView)v.findViewById(AppUtils.getResourceId("id", "post_topic")); 
            View llBack = v.findViewById(AppUtils.getResourceId("id", "profile_frame")); 
            
            // Post Data
            String nick = p.getString(1);  
            // Field 5 is shown as a relative time.
            String time = AppUtils.getRelativeTime(p.getString(5)); 
            String topic = p.getString(3);
            String message = p.getString(4);
            String thumb = p.getString(7);
            
    	    // Load Avatar
            if("1".equals(thumb))
                loadAvatar(pfpImgView, num);
            
            // Nick Message Topic
            tvNick.setText(Html.fromHtml(nick));
            tvTime.setText(time);
            tvTopic.setText(Html.fromHtml(topic));
            // An empty message hides its view instead of showing blank text.
            if(message.length() == 0)
                AppUtils.hideView(tvMessage);
            else
                tvMessage.setText(Html.fromHtml(message));
            
            // Both tap targets carry the row position as a tag, which onClick parses back to index
            // into posts.
            llBack.setTag(num);
            llBack.setOnClickListener(this);
        
    	    tvTopic.setTag(num);
            tvTopic.setOnClickListener(this);

        } catch (Exception e) { }
        // Returns true even when binding stopped part way, since the catch swallows the error.
        return true;
    }


    protected boolean isCurrentUser(String nick) {
    
        boolean current = false;
        
        try {
            if(nick != null)
                current = nick.equals(App.getUserNick());
        } catch (Exception e) { }
        
        return current;
    }
    
    protected String getLastPostId() {
    
        String p = null;
        try {
            // Null when posts is null or empty, which tells fetchOlderPosts there is nothing to
            // page from.
            p = getPostField(posts.size()-1, 0);
        } catch (Exception e) { }  
        return p;
    }
    
    protected void maybeLoadMore(int pos) {

    	try {
            int count = posts.size(); 
            // Broadcasts only when the last row is shown and the list holds 5 to 299 posts: 20
            // posts at position 19 trigger it, while 3 or 300 posts do not.
            boolean last = pos + 1 == count;
            if(last && count >= 5 && count < 300)
                broadcastMoreData();
        } catch (Exception e) { }
    }
   
    protected void lookupUserThenOpen(String lookup, String nick, String photo) {
  
        try {
    	    String url = "https://messaging-host.example/chat/?ac=21";
            // The URL carries only session parameters; the tapped user's details go to the
            // callback instead.
            url += AppUtils.getSessionParams();

            Request r = new Request.Builder()
                .url(url) 
                .build();

            Callback cb = new UserLookupCallback(this, lookup, nick, photo);
            App.httpClient.newCall(r).enqueue(cb); 
            
        } catch (Exception e) { }
    }
  
    public void openProfile() {
            
        try {
            Intent intent = new Intent(activity, ProfileActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) { }
    }

	@Override
    public int getCount() {
    
    	int c = 0;
        try {
            if(posts != null)
                c = posts.size();
        } catch (Exception e) { }
        return c;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        try {
            // A missing or too short cache is replaced by a new one with ten spare slots past
            // position, which drops any cached views.
            if(rowViews == null || position >= rowViews.length)
                rowViews = new View[position + 10];
            // convertView is not reused; each position keeps its own view.
            View v = rowViews[position];
            if(v == null) {
                int id = AppUtils.getResourceId("layout", "chatpost");
                v = inflater.inflate(id, parent, false);
                bindPost(v, position);
                rowViews[position] = v; 
            }
            try {
                // Runs on every display, whether the view was cached or not.
                maybeLoadMore(position);
            } catch (Exception e) { }
            return v;
        } catch(Exception e) { }  
        
        // Any failure falls back to the view the list offered.
        return convertView;
	}  
    
    @Override 
    public boolean isEnabled(int position) {
        // Rows can't be selected as list items; taps arrive through the child views' listeners.
        return false;
    }
    
    @Override
    public void onClick(View v) {

        try {
            int pos = Integer.parseInt(v.getTag().toString());
            if(mode != 1) {
                int id = v.getId();
                int postbox = AppUtils.getResourceId("id", "profile_frame");
                int topicbox = AppUtils.getResourceId("id", "post_topic");
                if(id == postbox) {
                    String uid = getPostField(pos, 6);
                    String nick = getPostField(pos, 1);
                    String photo = getPostField(pos, 7);
            
                    // The state picks the target: 2 opens the user's profile and 1 opens the own
                    // profile screen. Any other value sends a post by the current user through
                    // lookupUserThenOpen and opens the user profile for anyone else.
                    int state = AppUtils.checkNickState(uid);
                    if(state == 2)
                        openUserProfile(uid, nick, photo);
                    else if(state == 1)
                        openProfile();
                    else {
                        
                        if(isCurrentUser(nick))
                            lookupUserThenOpen(uid, nick, photo);
                        else
                            openUserProfile(uid, nick, photo);
                    }

                } else if(id == topicbox) {
                    // Fields 3, 0 and 2 are sent as the topic, cid and tid.
                    String topic = getPostField(pos, 3);
                    String cid = getPostField(pos, 0);
                    String tid = getPostField(pos, 2);
                    broadcastTopicPost(topic, cid, tid);
                }
            }
        } catch(Exception e) { }
    }
}
