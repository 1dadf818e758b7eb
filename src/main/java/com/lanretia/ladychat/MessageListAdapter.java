/*
 * Lists message rows and opens a per-user conversation popup from them. addPosts drops posts from
 * flagged users and grows posts and rowViews. getView inflates and caches one view per position.
 * bindPost fills that view and tags its name, message and delete views with the position. onClick
 * reads the tag to open a profile, open the popup through openChat, or show a DeleteMessageDialog.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageListAdapter extends ChatPostAdapter
{
	protected Context context;
	protected final boolean enabled = false;
	/**
	 * popup is the open conversation. popupPosition is the position it was opened from, moved down
	 * with its row when rows are prepended, which refreshPopup reads to filter again.
	 */
	protected ConversationPopup popup = null;
	protected int popupPosition = 0;
	
	public MessageListAdapter(Context context_) {
		super(context_);
		try {
			context=context_;
		} catch(Exception ex) {
			
		}
	}
	
	/**
	 * The popup receives a copy filtered when it opens. refreshPopup refreshes it.
	 */
	protected void openChat(int position, String userId, String userNick) {
		try {
			JSONArray filteredArray = filterByUser(userId);
			popup = new ConversationPopup(context, userNick);
			popupPosition = position;
			popup.showMessages(filteredArray);
		} catch(Exception ex) {
		
		}
	}
	
	@Override
	protected void addPosts(JSONArray newArray, boolean toStart) {
		if(newArray != null) {
			try {
				int inputSize = newArray.length();
				ArrayList<JSONArray> tempArray = new ArrayList<JSONArray>(inputSize);
				for(int iPost = 0; iPost<newArray.length(); iPost++) {
					JSONArray postItem = newArray.getJSONArray(iPost);
					if(!ChannelFlags.isFlagged(postItem.getString(1))) {
						tempArray.add(postItem);
					}
				}
				int newSize = tempArray.size();
				if(posts == null) {
					posts = tempArray;
					rowViews = new View[newSize];
				} else {
					if(toStart) {
						tempArray.addAll(posts);
						posts = tempArray;
						// Prepending shifts all indexes, so cached views are dropped and rebuilt
						// by getView.
						rowViews = new View[tempArray.size()];
						// The shift is the number of posts kept, not the number received. With
						// popupPosition 2 and 3 new posts of which one is flagged, it becomes 4.
						popupPosition += newSize;
					} else {
						posts.addAll(tempArray);
						View[] tempViews = new View[posts.size()];
						try {
							for(int i=0; i<rowViews.length; i++) {
								tempViews[i] = rowViews[i];
							}
						} catch(Exception e) {
						
						}
						rowViews = tempViews;
					}
				}
			} catch(Exception ex) {
			
			}
		}
	}
	
	@Override
	protected boolean bindPost(View currentView, int position) {
		try {
			JSONArray currentMessage = (JSONArray)posts.get(position);
			if(currentMessage != null) {
				int nameTextId = AppUtils.getResourceId("id", "name");
				int timeTextId = AppUtils.getResourceId("id", "time");
				int delTextId = AppUtils.getResourceId("id", "messagedelete");
				int messageTextId = AppUtils.getResourceId("id", "message");
				TextView nameText = (TextView)currentView.findViewById(nameTextId);
				TextView timeText = (TextView)currentView.findViewById(timeTextId);
				TextView messageText = (TextView)currentView.findViewById(messageTextId);
				ImageView deleteBtn = (ImageView)currentView.findViewById(delTextId);
				// fields: 1 user id, 2 nick, 3 flag, 4 message, 5 time
				String nicknameText = currentMessage.getString(2);
				String timeString = AppUtils.getRelativeTime(currentMessage.getString(5));
				String messageString = currentMessage.getString(4);
				String flagString = currentMessage.getString(3);
				nameText.setText(Html.fromHtml(nicknameText));
				timeText.setText(timeString);
				messageText.setText(Html.fromHtml(messageString));
				nameText.setTag(Integer.valueOf(position));
				messageText.setTag(Integer.valueOf(position));
				deleteBtn.setTag(Integer.valueOf(position));
				nameText.setOnClickListener(this);
				messageText.setOnClickListener(this);
				deleteBtn.setOnClickListener(this);
				// Field 3 picks the background. The string 0 gives the sky-blue colour, and any
				// other value gives the apricot one.
				if("0".equals(flagString)) {
					AppUtils.setBackgroundColorRes("color_light_sky_blue_dim", currentView);
				} else {
					AppUtils.setBackgroundColorRes("color_light_apricot_dim", currentView);
				}
			} else {
				return false;
			}
		} catch(Exception anyError) {
			
		}
		return true;
	}
	
	/**
	 * This matches on field 1 across all posts in order. If any row's field 1 or 2 cannot be read,
	 * or userId is null, the loop ends in the catch and the method returns null instead of a
	 * partial array.
	 */
	protected JSONArray filterByUser(String userId) {
		JSONArray resultArray = null;
		try {
			resultArray = new JSONArray();
			for(int iPost = 0; iPost<posts.size(); iPost++) {
				JSONArray postItem = (JSONArray)posts.get(iPost);
				String otherUserId = postItem.getString(1);
				postItem.getString(2);
				if(userId.equals(otherUserId)) {
					resultArray.put(postItem);
				}
			}
		} catch(Exception ex) {
			resultArray = null;
		}
		return resultArray;
	}
	
	/**
	 * This returns field 0 of the post, or an empty string when getPostField returns null or
	 * throws.
	 */
	protected String getMessageId(int index) {
		String message = "";
		try {
			message = getPostField(index, 0);
			if(message == null) {
				message = "";
			}
		} catch(Exception ex) {
		
		}
		return message;
	}
	
	/**
	 * This rereads the user id from the popup's row. popupPosition still points at that row after
	 * posts are appended or prepended, so the user's newer posts are picked up.
	 */
	protected void refreshPopup() {
		try {
			String userId = getPostField(popupPosition,1);
			JSONArray filteredArray = filterByUser(userId);
			popup.showMessages(filteredArray);
		} catch(Exception ex) {}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		try {
			if(posts != null) {
				count = posts.size();
			}
		} catch(Exception ex) {
			
		}
		return count;
	}
	
	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		View finalView = currentView;
		View[] tempViews = null;
		try {
			// A cache that is too small is replaced by one of position+10 empty slots, so views
			// cached earlier are inflated again.
			if(rowViews == null || (position>=rowViews.length)) {
				tempViews = new View[position+10];
				rowViews = tempViews;
			}
		} catch(Exception exb) {
			
		}
		try {
			View resultView = rowViews[position];
			if(resultView == null) {
				int id = AppUtils.getResourceId("layout", "messagerow");
				finalView = inflater.inflate(id, parent, false);
				bindPost(finalView, position);
				rowViews[position] = finalView;
			} else {
				finalView = resultView;
			}
		} catch(Exception ex) {
			
		}
		return finalView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return enabled;
	}
	
	@Override
	public void onClick(View clickedItem) {
		try {
			final int positionFromTag = Integer.parseInt(clickedItem.getTag().toString());
			final int actualId = clickedItem.getId();
			// The ids are looked up on every click and compared with the clicked view's id. The
			// tag is the position set in bindPost.
			int nameTextId = AppUtils.getResourceId("id", "name");
			int messageTextId = AppUtils.getResourceId("id", "message");
			int delTextId = AppUtils.getResourceId("id", "messagedelete");
			if(actualId == nameTextId) {
				String userId = getPostField(positionFromTag, 1);
				String userNick = getPostField(positionFromTag, 2);
				openUserProfile(userId, userNick, "2");
			} else if(actualId == messageTextId) {
				String userId = getPostField(positionFromTag, 1);
				String userNick = getPostField(positionFromTag, 2);
				openChat(positionFromTag, userId, userNick);
			} else if(actualId == delTextId) {
				// The dialog gets the row position, not the message id. context must be an
				// Activity, or the cast throws and the click does nothing.
				new DeleteMessageDialog((Activity)context, positionFromTag);
			}
		} catch(Exception ex) {
			
		}
	}
}
