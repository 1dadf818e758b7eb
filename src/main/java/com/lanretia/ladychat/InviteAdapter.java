/*
 * Lists pending invites as rows and lets the user accept, decline or block each one with a server
 * request. Rows are JSONArray posts. getView inflates each row once and caches it in rowViews.
 * bindPost fills the row and tags its clickable views with the position, and onClick reads that
 * tag to find the post. Each action builds a url and goes through sendInviteRequest, which skips
 * rows marked in handledRows. addPosts leaves posts, rowViews and handledRows at the same length.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;

public class InviteAdapter extends ChatPostAdapter
{
	protected Context context;
	/**
	 * This is always false, so isEnabled reports every row as not selectable. Clicks arrive only
	 * through the per-view listeners set in bindPost.
	 */
	protected final boolean enabled = false;
	
	public InviteAdapter(Context context_) {
		super(context_);
		try {
			context=context_;
		} catch(Exception ex) {
			
		}
	}
	
	/**
	 * This uses response type 1. declineInvite and blockInvite build the same url with another ac
	 * value and pass types 2 and 3.
	 */
	protected void acceptInvite(String userID, int position) {
		try {
			String requestUrl = "https://chat.example/api/?ac=23";
			requestUrl += AppUtils.getSessionParams();
			requestUrl += "&ruid=" + Uri.encode(userID);
			sendInviteRequest(requestUrl, 1, position);
		}catch(Exception ex) {
		
		}
	}
	
	protected void sendInviteRequest(String requestUrl, final int responseCode, final int position) {
		try {
			boolean alreadyHandled = false;
			try {
				// A position past the end of handledRows throws inside this inner try and counts
				// as not handled, so the request is still sent.
				if(handledRows != null && handledRows[position]) {
					alreadyHandled = true;
				}
			} catch(Exception ex) {
			
			}
			if(!alreadyHandled) {
				Request request = new Request.Builder().url(requestUrl).build();
				App.httpClient.newCall(request).enqueue(new RefreshCallback(this, responseCode, position));
			}
		} catch(Exception ex) {
		
		}
	}
	
	/**
	 * New rows are copied into a list first. A non-array element makes getJSONArray throw, and the
	 * outer catch then drops the whole batch, leaving posts unchanged.
	 */
	@Override
	protected void addPosts(JSONArray newArray, boolean toStart) {
		if(newArray != null) {
			try {
				int inputSize = newArray.length();
				ArrayList<JSONArray> tempArray = new ArrayList<JSONArray>(inputSize);
				for(int iPost = 0; iPost<newArray.length(); iPost++) {
					JSONArray postItem = newArray.getJSONArray(iPost);
					tempArray.add(postItem);
				}
				int newSize = tempArray.size();
				if(posts == null) {
					posts = tempArray;
					rowViews = new View[newSize];
				} else {
					// Prepending shifts every index, so all cached views are discarded and rebuilt
					// by getView, while appending keeps them. Example: 4 rows plus 2 prepended
					// gives 6 posts and 6 empty view slots.
					if(toStart) {
						tempArray.addAll(posts);
						posts = tempArray;
						rowViews = new View[tempArray.size()];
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
				// handledRows is rebuilt at the new size. Appending keeps the marks of the rows
				// already there, so a handled row still sends nothing.
				boolean[] marks = new boolean[posts.size()];
				if(!toStart && handledRows != null)
					System.arraycopy(handledRows, 0, marks, 0, handledRows.length);
				handledRows = marks;
			} catch(Exception ex) {
			
			}
		}
	}
	
	@Override
	protected boolean bindPost(View currentView, int position) {
		try {
			JSONArray currentMessage = (JSONArray)posts.get(position);
			if(currentMessage != null) {
				// Each id is looked up on the first bind and cached in its field, with 0 meaning
				// not looked up yet.
				if(inviteWrapperId == 0) {
					inviteWrapperId = AppUtils.getResourceId("id", "invite_wrapper");
				}
				if(inviteImageId == 0) {
					inviteImageId = AppUtils.getResourceId("id", "invite_image");
				}
				if(inviteNameId == 0) {
					inviteNameId = AppUtils.getResourceId("id", "invite_name");
				}
				if(inviteTimeId == 0) {
					inviteTimeId = AppUtils.getResourceId("id", "invite_time");
				}
				if(inviteAcceptId == 0) {
					inviteAcceptId = AppUtils.getResourceId("id", "invite_accept");
				}
				if(inviteDeclineId == 0) {
					inviteDeclineId = AppUtils.getResourceId("id", "invite_decline");
				}
				if(inviteBlockId == 0) {
					inviteBlockId = AppUtils.getResourceId("id", "invite_block");
				}
				View inviteLayout = currentView.findViewById(inviteWrapperId);
				CircleImageView messageImage = (CircleImageView)currentView.findViewById(inviteImageId);
				TextView nameText = (TextView)currentView.findViewById(inviteNameId);
				TextView timeText = (TextView)currentView.findViewById(inviteTimeId);
				TextView acceptText = (TextView)currentView.findViewById(inviteAcceptId);
				TextView declineText = (TextView)currentView.findViewById(inviteDeclineId);
				TextView blockText = (TextView)currentView.findViewById(inviteBlockId);
				// fields: 1 nick, 5 time, 6 user id, 7 avatar flag
				String nick = currentMessage.getString(1);
				String timeString = AppUtils.getRelativeTime(currentMessage.getString(5));
				String showGravatar = currentMessage.getString(7);
				nameText.setText(Html.fromHtml(nick));
				timeText.setText(timeString);
				// The position tag on each clickable view is how onClick finds the post again,
				// since all of these views share this adapter as their listener.
				inviteLayout.setTag(Integer.valueOf(position));
				nameText.setTag(Integer.valueOf(position));
				acceptText.setTag(Integer.valueOf(position));
				declineText.setTag(Integer.valueOf(position));
				blockText.setTag(Integer.valueOf(position));
				// The avatar loads only when field 7 is the string 1. Any other value leaves the
				// image view as it was inflated.
				if("1".equals(showGravatar)) {
					loadAvatar(messageImage, position);
				}
				nameText.setOnClickListener(this);
				inviteLayout.setOnClickListener(this);
				acceptText.setOnClickListener(this);
				declineText.setOnClickListener(this);
				blockText.setOnClickListener(this);
				String stringAccept = AppUtils.getStringResUpper("accept");
				if(stringAccept != null) {
					acceptText.setText(stringAccept);
				}
				String stringDecline = AppUtils.getStringResUpper("decline");
				if(stringDecline != null) {
					declineText.setText(stringDecline);
				}
				String stringBlock = AppUtils.getStringResUpper("block");
				if(stringBlock != null) {
					blockText.setText(stringBlock);
				}
			} else {
				return false;
			}
		} catch(Exception anyError) {
			
		}
		// This line is also reached after a caught exception, so true does not mean the row was
		// fully bound. Only a null post gives false.
		return true;
	}
	
	/**
	 * There is one flag per post, set to true by markResponse. sendInviteRequest checks the flag
	 * before sending.
	 */
	protected boolean[] handledRows = null;
	/**
	 * This needs the row cached in rowViews and the ids cached by bindPost. Type 1 keeps accept, 2
	 * keeps decline and 3 keeps block; the kept view is relabelled and the other two are hidden.
	 * Any other type only sets the mark.
	 */
	protected void markResponse(int responseType, int position) {
		try {
			View nameLayout = rowViews[position];
			TextView acceptText = (TextView)nameLayout.findViewById(inviteAcceptId);
			TextView declineText = (TextView)nameLayout.findViewById(inviteDeclineId);
			TextView blockText = (TextView)nameLayout.findViewById(inviteBlockId);
			if(responseType == 1) {
				String label = AppUtils.getStringResUpper("accepted");
				if(label != null) {
					acceptText.setText(label);
				}
				AppUtils.hideView(declineText);
				AppUtils.hideView(blockText);
			} else if(responseType == 2) {
				String label = AppUtils.getStringResUpper("declined");
				if(label != null) {
					declineText.setText(label);
				}
				AppUtils.hideView(acceptText);
				AppUtils.hideView(blockText);
			} else if(responseType == 3) {
				String label = AppUtils.getStringResUpper("blocked");
				if(label != null) {
					blockText.setText(label);
				}
				AppUtils.hideView(acceptText);
				AppUtils.hideView(declineText);
			}
			if(handledRows != null) {
				handledRows[position] = true;
			}
		} catch(Exception e) {
			
		}
	}
	
	protected void declineInvite(String userID, int position) {
		try {
			String requestUrl = "https://chat.example/api/?ac=24";
			requestUrl += AppUtils.getSessionParams();
			requestUrl += "&ruid=" + Uri.encode(userID);
			sendInviteRequest(requestUrl, 2, position);
		}catch(Exception ex) {
		
		}
	}
	
	protected void blockInvite(String userID, int position) {
		try {
			String requestUrl = "https://chat.example/api/?ac=25";
			requestUrl += AppUtils.getSessionParams();
			requestUrl += "&ruid=" + Uri.encode(userID);
			sendInviteRequest(requestUrl, 3, position);
		}catch(Exception ex) {
		
		}
	}
	
	// ELEMENT IDS
	int inviteWrapperId = 0;
	int inviteImageId = 0;
	int inviteNameId = 0;
	int inviteTimeId = 0;
	int inviteAcceptId = 0;
	int inviteDeclineId = 0;
	int inviteBlockId = 0;
	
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
			// When position is beyond the cache, a new array of position+10 empty slots replaces
			// it, so rows cached before are inflated again. Example: 5 slots and position 7 give
			// 17 empty slots.
			if(rowViews == null || (position>=rowViews.length)) {
				tempViews = new View[position+10];
				rowViews = tempViews;
			}
		} catch(Exception exb) {
			
		}
		try {
			// A cached row is returned as it is and convertView is ignored. Each position
			// therefore keeps its own view, along with its listeners and labels.
			View resultView = rowViews[position];
			if(resultView == null) {
				int layoutId = AppUtils.getResourceId("layout", "inviterow");
				finalView = inflater.inflate(layoutId, parent, false);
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
			// The tag is the position set in bindPost. Field 6 is the user id that every action
			// uses.
			final int positionFromTag = Integer.parseInt(clickedItem.getTag().toString());
			final int actualId = clickedItem.getId();
			String accountUID = getPostField(positionFromTag, 6);
			// Both the wrapper and the name open the profile, with the nick taken from field 1 and
			// the avatar flag from field 7.
			if(actualId == inviteWrapperId || actualId == inviteNameId){
				String nick = getPostField(positionFromTag, 1);
				String photo = getPostField(positionFromTag, 7);
				openUserProfile(accountUID, nick, photo);
			} else if(actualId == inviteAcceptId){
				acceptInvite(accountUID, positionFromTag);
			} else if(actualId == inviteDeclineId){
				declineInvite(accountUID, positionFromTag);
			} else if(actualId == inviteBlockId){
				blockInvite(accountUID, positionFromTag);
			}
		} catch(Exception ex) {
			
		}
	}
}
