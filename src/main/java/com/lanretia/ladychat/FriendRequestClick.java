/*
 * Forwards a click to FriendRequestDialog.onFriendButtonClick, passing the button given at
 * construction rather than the view that was clicked.
 */
package com.lanretia.ladychat;

import android.view.View;
import android.widget.ImageButton;

class FriendRequestClick implements View.OnClickListener {

	final FriendRequestDialog owner;
	final ImageButton button;

	FriendRequestClick(FriendRequestDialog fd, ImageButton b) {
		owner = fd;
		button = b;
	}

	@Override
	public void onClick(View v) {

		owner.onFriendButtonClick(button);
	}
}
