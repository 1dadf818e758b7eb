/*
 * Shows a menu dialog with no title over a translucent background. It has search, messages and
 * online entries and a cancel button, and it is built as soon as the object is made. Each entry's
 * listener holds this menu. tapMore reports a choice to the chat by a local broadcast and then
 * closes the menu.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MoreMenuDialog
{
	protected Dialog dialog = null;
	
	public MoreMenuDialog(Activity activity, int messageCount) {
		try {
			showMenu(activity, messageCount);
		} catch(Exception ex) {
		}
	}
	
	protected void showMenu(Activity activity, int messageCount) {
		try {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int colorTransparent = AppUtils.getResourceId("color", "color_dark_translucent");
			ColorDrawable colorDrawable = new ColorDrawable(activity.getResources().getColor(colorTransparent));
			dialog.getWindow().setBackgroundDrawable(colorDrawable);
			int layoutId = AppUtils.getResourceId("layout", "more");
			dialog.setContentView(layoutId);
			int tvSearchId = AppUtils.getResourceId("id", "tv_search");
			TextView searchText = (TextView)dialog.findViewById(tvSearchId);
			int tvMessagesId = AppUtils.getResourceId("id", "tv_messages");
			TextView messagesText = (TextView)dialog.findViewById(tvMessagesId);
			int tvOnlineId = AppUtils.getResourceId("id", "tv_online");
			TextView onlineText = (TextView)dialog.findViewById(tvOnlineId);
			int btnMoreCancelId = AppUtils.getResourceId("id", "morecancel");
			Button cancelButton = (Button)dialog.findViewById(btnMoreCancelId);
			// Each label is set only when the string lookup returns non-null. Otherwise the
			// layout's own text stays.
			String strSearch = AppUtils.getStringResUpper("search");
			if(strSearch != null) {
				searchText.setText(strSearch);
			}
			String strMessages = AppUtils.getStringResUpper("messages");
			if(strMessages != null) {
				// The count is shown only when it is positive. A label L with a count of 3 gives L
				// (3), while 0 leaves L bare.
				if(messageCount>0) {
					strMessages += " ("+messageCount+")";
				}
				messagesText.setText(strMessages);
			}
			String strOnline = AppUtils.getStringResUpper("online");
			if(strOnline != null) {
				onlineText.setText(strOnline);
			}
			String strCancel = AppUtils.getStringResUpper("cancel");
			if(strCancel != null) {
				cancelButton.setText(strCancel);
			}
			searchText.setOnClickListener(new TapMoreZeroListener(this));
			messagesText.setOnClickListener(new TapMoreOneListener(this));
			onlineText.setOnClickListener(new TapMoreTwoListener(this));
			cancelButton.setOnClickListener(new DismissListener(this));
			dialog.show();
		} catch(Exception ex) {}
	}
	
	/**
	 * This sends the action more, with the code in the extra morecode, through
	 * LocalBroadcastManager on App.currentChat. The dismiss comes after the broadcast, so a failed
	 * broadcast leaves the menu open.
	 */
	protected void tapMore(String moreCode) {
		try {
			Intent moreIntent = new Intent("more");
			moreIntent.putExtra("morecode", moreCode);
			LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(moreIntent);
			dialog.dismiss();
		} catch(Exception ex) {
		}
	}
	
}
