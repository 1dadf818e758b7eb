/*
 * Shows a full-screen popup that lists one conversation's messages through a MessageAdapter. The
 * constructor inflates the layout, sets the title, builds the adapter and shows the popup at once;
 * showMessages later replaces the list contents with a JSON array.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;

public class ConversationPopup {
	
    protected final boolean bottomAnchored = false; 
    protected final boolean focusable = true;
    protected final boolean outsideTouchable = true;
    protected Context context = null;
    protected BounceListView messageList = null;
    protected ListView listView = null;
    protected MessageAdapter adapter = null;

    public ConversationPopup(Context ctx, String title) {

    	try {
            context = ctx;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
            // Layout
        	int layoutId = AppUtils.getResourceId("layout", "conversation");
        	View layoutView = inflater.inflate(layoutId, null); 
        
            // List View
            int listId = AppUtils.getResourceId("id", "mylist");
            // The list must be a BounceListView, or the cast throws and nothing is shown.
            messageList = (BounceListView)layoutView.findViewById(listId);
            
            // Title
    	    TextView tv = (TextView) layoutView.findViewById(AppUtils.getResourceId("id","nick")); 
    	    // The title is HTML; a missing view or a null title leaves the layout's own text.
    	    if(tv != null && title != null)
                tv.setText(Html.fromHtml(title));
        
            // Show
            setupAdapter(ctx);
            // The adapter is set before the popup appears, so the list has one once it is visible.
            showPopup(layoutView);
        
        } catch (Exception e) { }
    }

    protected void setupAdapter(Context ctx) {

        try {
            // MessageAdapter expects a MessageActivity context for opening conversations.
            adapter = new MessageAdapter(ctx);
            messageList.setAdapter(adapter);
            messageList.reset();
            messageList.setBounce(true);
        } catch (Exception e) { }
    }

    protected void showPopup(View layout) {

        try {
            PopupWindow pw;
            int w = AppUtils.getScreenWidth();
            int h = AppUtils.getScreenHeight();
        
        	// Sized to the whole screen and focusable, so it takes input until dismissed.
        	pw = new PopupWindow(layout, w, h, focusable);
        	pw.setAnimationStyle(AppUtils.getResourceId("style", "animationPopup"));
        	AppUtils.setPopupBackground(pw);
        	// NO_GRAVITY with offsets 0,0 places it at the top left corner.
        	pw.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        

            // Play Sound
            AppUtils.playSoundEffect();

            // Done Button
            int buttonId = AppUtils.getResourceId("id", "buttondone");
            ImageButton buttonDone = (ImageButton)layout.findViewById(buttonId);
            // The done button's listener gets this popup and the window it dismisses.
            buttonDone.setOnClickListener(new PopupDismissListener(this, pw));
        
        } catch (Exception e) { }
        catch (Throwable o) { }
    }

    protected void showMessages(JSONArray jsonMessages) {

        try {
            // A null or empty array leaves the current messages in place.
            if(jsonMessages == null || jsonMessages.length() == 0)
                return;

            if(adapter == null)
                setupAdapter(context);

            // Replaces rather than merges, so each call shows exactly the given messages.
            adapter.replacePosts(jsonMessages); 
            adapter.notifyDataSetChanged();
            AppUtils.playRingtone();
            // Jumps back to the first message after each replace.
            messageList.setSelection(0);
            messageList.reset();

        } catch (Exception e) { }
    }
}
