/*
 * Places a Google Mobile Ads banner at the bottom of an activity's root layout, and loads and
 * shows interstitial ads. attachBanner finds the layout under the content frame and posts
 * addBanner to the UI thread, which creates and loads the banner once. pause, resume and destroy
 * forward the activity lifecycle to that banner. The banner sits in a static field, so every
 * instance and the static destroyBanner act on the same view. An interstitial must be loaded with
 * loadInterstitial before showInterstitial can display it.
 */
package net.ixroro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {
	
	protected String testDeviceId = "YOUR_TEST_DEVICE_ID";
	/**
	 * Set only after a banner is actually added and loaded, so attachBanner keeps trying until the
	 * layout is tall enough.
	 */
	protected boolean bannerShown = false;
	private static AdView bannerAd;
	private InterstitialAd interstitialAd;
	
	public static void destroyBanner() {
		try { if (bannerAd != null) bannerAd.destroy();
		} catch (Exception e) {};
	}
	
	public void pause(final Activity activity) {
		try { activity.runOnUiThread(new Runnable() {
				@Override
				public void run() { try { if (bannerAd != null) bannerAd.pause(); } catch (Exception e) {} }});
		} catch (Exception e) {};
	}
	
	public void resume(final Activity activity) {
		try { activity.runOnUiThread(new Runnable() {
				@Override
				public void run() { try { if (bannerAd != null) bannerAd.resume(); } catch (Exception e) {} }});
		} catch (Exception e) {};
	}
	
	public void destroy(final Activity activity) {
		try { activity.runOnUiThread(new Runnable() {
				@Override
				public void run() { destroyBanner(); }});
		} catch (Exception e) {};
	}
	
	/**
	 * ViewGroup.getChildAt returns null for an empty group, and a null group throws and is caught,
	 * so both cases give null.
	 */
	protected View getFirstChild(final ViewGroup grp) {		
		View child = null;
		try { child = grp.getChildAt(0); } catch (Exception e) {};	
		return child; 
	}
	
	 
	public void attachBanner(final Activity activity) {
		try {
			if (!bannerShown) { 
				FrameLayout layout = (FrameLayout)activity.findViewById(android.R.id.content);
				final ViewGroup grp = (ViewGroup)getFirstChild(layout);
				if (grp == null || activity == null) return;
			 	activity.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							try { addBanner(grp, activity); } catch (Exception e) {} catch (Throwable ee) {}
				}});
			}
		} catch (Exception e) {};
	}
	
	public void addBanner(final ViewGroup grp, final Activity activity) {
		try {
			// A group that is not yet laid out reports height 0, so an early call adds nothing and
			// leaves bannerShown false for a later attempt.
			if (grp.getHeight() > 400) {
				bannerAd = new AdView(activity);
				if (bannerAd != null) {
					bannerAd.setAdSize(AdSize.SMART_BANNER); 
					bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
					    
					RelativeLayout.LayoutParams adParams =
					    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					                       RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					// These rules take effect only when the root group is a RelativeLayout.
					adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					adParams.addRule(RelativeLayout.CENTER_IN_PARENT); 
					bannerAd.setLayoutParams(adParams);
					 
					grp.addView(bannerAd);
					AdRequest adRequest = new AdRequest.Builder().build();
					bannerAd.loadAd(adRequest);
					bannerShown = true;
				}
			}
		} catch (Exception e) {};
	}
	
	protected void loadInterstitial(final Activity activity) {
		try {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			final AdRequest aRequest = new AdRequest.Builder().build();
			activity.runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					try { 
						interstitialAd.loadAd(aRequest);
					} catch (Throwable e2) {}
			}});
		} catch (Exception e) {}
	}
	 
	/**
	 * Nothing is shown until a load has finished; before any loadInterstitial call the field is
	 * null, and the exception this throws is swallowed.
	 */
	protected void showInterstitial(final Activity activity) {
		if (activity != null) {
			try { 
				activity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 try { 
							 if (interstitialAd.isLoaded()) interstitialAd.show();
						 } catch (Throwable e2) {}
				}});
			} catch (Exception e) {};
		}
	}
}
