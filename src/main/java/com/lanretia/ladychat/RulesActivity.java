/*
 * Shows the chat rules: onCreate applies the shared fullscreen, transition and theme setup and
 * puts the upper-cased "chatrules" string in the title. Accepting stores "rules" as "yes" in
 * preferences and closes. Declining closes at once and schedules RuleDeclineRunnable one second
 * later.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class RulesActivity extends Activity {

	protected final boolean ruleFlag = false;
	protected LayoutInflater inflater = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = 0;
		
		// Plain activity
		try {

			// Common activity setup
			AppUtils.initResources();

			// Retrieve layout ID and set up the activity
			layoutID = AppUtils.getResourceId("layout", "rules");
			AppUtils.setFullscreen(this);
									
			if(App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else 
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
					
			// Show layout
			setContentView(layoutID);

			// Retrieve the inflater
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Show rules
			showRules();
					
		}
		catch(Exception e) { }
	}
	
	
	protected void showRules() {
		
		TextView tv = null;
		String rules = null;  

		try {
			
			tv = (TextView)findViewById(AppUtils.getResourceId("id", "rulestitle"));
			rules = AppUtils.getStringResUpper("chatrules");
						
			if(rules != null)
				tv.setText(rules);								
			
		}
		catch(Exception e) { }
		
	}

	
	
	public void tapAccept(View v) {
		
		try {
			// Only accepting writes this preference; declining leaves it unchanged.
			AppUtils.savePref("rules", "yes");
			finish();
		}
		catch(Exception e) { }

			
	}
	
	
	public void tapDecline(View v) {

		try {
			declineRules();
			// finish runs immediately, so the runnable scheduled by declineRules fires after this
			// screen has closed.
			finish();
		}
		catch(Exception e) { }
		
	}


	@Override
	public void onResume() {			
		super.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	protected void declineRules() {
		// The Handler uses the calling thread's looper, so the runnable runs on that thread 1000
		// ms later.
		new Handler().postDelayed(new RuleDeclineRunnable(this), 1000);
	}
	
	
	@Override
	public void finish() {

		// The exit transition is set after super.finish, mirroring the entry transition chosen in
		// onCreate.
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
