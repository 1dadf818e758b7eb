/*
 * Reuses ChatPostAdapter's view caching for private message rows with a different field layout:
 * field 1 is the uid, 2 the nick, 3 the sender, 4 the message and 5 the time. Rows use the
 * conversationrow layout. A row's message goes in the sender view when field 3 is "0" and in the
 * receiver view otherwise, and tapping it opens SendMessageActivity for that uid and nick. Unlike
 * the parent, it keeps every incoming row, its getView runs no more-data check, and its onClick
 * does not check mode.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageAdapter extends ChatPostAdapter {

    protected MessageActivity messageActivity = null;
    protected final boolean compact = false; 

    public MessageAdapter(Context context) {
        super(context);
        try {
            // A context that is not a MessageActivity leaves this null; openConversation then does
            // nothing, because its exception is caught.
            messageActivity = (MessageActivity) context;
        } catch (Exception e) { }
    }

    @Override
    protected void addPosts(JSONArray jsonPosts, boolean prepend) {
           
        if(jsonPosts == null)
            return;
        
        try {
            
            // Create the new arraylist from json
            int count = jsonPosts.length();
            ArrayList inPosts = new ArrayList(count);
            // There is no flag filtering here, so every incoming row is kept.
            for(int x=0; x<jsonPosts.length(); x++)
                inPosts.add(jsonPosts.getJSONArray(x)); 
            count = inPosts.size();
            
            // Replace, prepend or add to the end
            if(posts == null) {
            
                posts = inPosts; 
                rowViews = new View[count];
                
            } else if(prepend) {
            
                // rowViews follows posts as in the parent: 5 rows prepended to 8 give 13 empty
                // slots, while 5 appended give 13 slots with the first 8 views kept.
                inPosts.addAll(posts);
                posts = inPosts;
                rowViews = new View[inPosts.size()];
                
            } else {
            
                posts.addAll(inPosts);
                View [] views = new View[posts.size()];  
                try {
                    for(int x=0; x<rowViews.length; x++)
                        views[x] = rowViews[x];
                } catch (Exception e) { }
                rowViews = views;
            }
            
        } catch (Exception e) { }
    }
    
    @Override
    protected boolean bindPost(View v, int num) {
    
        try
        {
            JSONArray p = (JSONArray)posts.get(num);
            if(p == null)
                return false;
        
            TextView tvMessage;
            TextView tvTime;
            TextView tvSender;
            
            tvTime = (TextView)v.findViewById(AppUtils.getResourceId("id", "time")); 
    	    tvSender = (TextView)v.findViewById(AppUtils.getResourceId("id", "sender")); 
            tvMessage = (TextView)v.findViewById(AppUtils.getResourceId("id", "receiver")); 
            
            // Message data
            String sender = p.getString(3);
            String time = p.getString(5); 
            String message = p.getString(4);
            String nick = p.getString(2);
            // Field 5 is shown as a relative time.
            time = AppUtils.getRelativeTime(time);
           
            tvTime.setText(time);
    	    // Only one of the two views is used per row and the other is hidden; field 3 equal to
    	    // "0" puts the message in the sender view.
    	    if(sender.equals("0")) {
        	    tvMessage.setVisibility(View.GONE); 
                tvSender.setText(Html.fromHtml(message));
                // The visible view carries the position tag that onClick parses.
                tvSender.setTag(num);
                tvSender.setOnClickListener(this);
    	    } else {
        	    tvSender.setVisibility(View.GONE);
                tvMessage.setText(Html.fromHtml(message));
                tvMessage.setTag(num); 
                tvMessage.setOnClickListener(this);
    	    }
    	    
        } catch (Exception e) { }
        return true;
    }

    protected void openConversation(int pos) {

        try {
            JSONArray ja = (JSONArray)posts.get(pos);
            // Fields 1 and 2 become the uid and nick extras.
            String uid = ja.getString(1);
            String nick = ja.getString(2);
            Intent intent = new Intent(messageActivity, SendMessageActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("nick", nick);
            messageActivity.startActivity(intent);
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
            if(rowViews == null || position >= rowViews.length)
                rowViews = new View[position + 10];
            View v = rowViews[position];
            if(v == null) {
                int id = AppUtils.getResourceId("layout", "conversationrow");
                v = inflater.inflate(id, parent, false);
                bindPost(v, position);
                rowViews[position] = v; 
            }
            // Unlike the parent, no more-data check runs here.
            return v;
        } catch(Exception e) { }
        return convertView;
	}  
    
    @Override 
    public boolean isEnabled(int position) {
        return false;
    }
    
    @Override
    public void onClick(View v) {

        try {
            int num = Integer.parseInt(v.getTag().toString());
            int id = v.getId();
            int sender = AppUtils.getResourceId("id", "sender");
            int receiver = AppUtils.getResourceId("id", "receiver");
            // A tap on either message view opens the conversation.
            if(id == sender || id == receiver)
                openConversation(num);
        } catch(Exception e) { }
    }
}
