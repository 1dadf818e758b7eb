/*
 * The screen is built from the uid and nick extras, showing the target's thumbnail and nick;
 * tapSend sends the trimmed text with both nicks as a GET request. The request's callback calls
 * onMessageSent, which hops to the UI thread to toast and close. finish is overridden so every
 * exit path plays the matching reverse transition.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import okhttp3.Request;

/**
 * Writes one private message to another user (ac=9); closes once the server has it.
 */
public class SendMessageActivity extends Activity {

	protected String uid = null;
	protected String nick = null;
	protected EditText messageField = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.initResources();
			int layoutID = AppUtils.getResourceId("layout", "sendmessage");
			AppUtils.setFullscreen(this);
			if(App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
			setContentView(layoutID);

			// Missing extras make this throw, and the catch leaves the screen with its layout but
			// no nick or photo.
			Bundle extras = getIntent().getExtras();
			uid = extras.getString("uid");
			nick = extras.getString("nick");
			messageField = (EditText)findViewById(AppUtils.getResourceId("id", "sendtext"));
			if(nick != null)
				((TextView)findViewById(AppUtils.getResourceId("id", "sendnick"))).setText(Html.fromHtml(nick));
			ImageView photo = (ImageView)findViewById(AppUtils.getResourceId("id", "sendphoto"));
			// The cache suffix changes the URL whenever it changes; a null uid becomes the text
			// "null" in the path.
			String url = "http://messaging-host.example/chat/thumb/" + uid + ".jpg?" + App.cacheSuffix;
			Glide.with(this).load(url).asBitmap().placeholder(AppUtils.getResourceId("drawable", "female")).into(new SendImageTarget(this, photo));
		}
		catch(Exception e) { }
	}

	public void tapSend(View view) {
		try {
			String text = messageField.getText().toString().trim();
			// Text that is empty or only whitespace after trimming sends nothing and keeps the
			// keyboard open.
			if(text.length() == 0)
				return;
			AppUtils.hideKeyboard(messageField);
			// Each value is URI-encoded, so spaces or ampersands in the message cannot break the
			// query.
			String url = "https://chat.example/api/?ac=9" + AppUtils.getLangParams() + "&ruid=" + Uri.encode(uid) + "&msg=" + Uri.encode(text) + "&nic=" + Uri.encode(App.getUserNick());
			Request request = new Request.Builder().url(url).build();
			App.httpClient.newCall(request).enqueue(new SendMessageCallback(this));
		}
		catch(Exception e) { }
	}

	/**
	 * Called on the OkHttp thread after a successful send.
	 */
	protected void onMessageSent() {
		// The toast and finish touch the UI, so they cannot run on the network thread that calls
		// this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.showShortToastRes(AppUtils.getResourceId("string", "message_sent"));
				finish();
			}
		});
	}

	public void tapBack(View view) {
		finish();
	}

	@Override
	public void finish() {
		// The exit transition is applied right after super.finish, so tapBack and the send path
		// both leave with the same animation.
		super.finish();
		try {
			if(App.zoomTransitions)
				AppUtils.overrideZoomOutFast(this);
			else
				AppUtils.overrideSlideBackTransition(this, App.slideLeft);
		}
		catch(Exception e) { }
	}
}
