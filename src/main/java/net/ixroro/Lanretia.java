package net.ixroro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Timer;

public class Lanretia extends Activity {
	protected boolean bridgeReady = false;

	protected String language = "en";
	protected String defaultLanguage = "en";
	protected String deepLinkPrefix = "";
	
	protected WebView webView = null;
	protected WebChannel bridge = null;
	
	protected int pendingCount = 0;
	protected int pendingIndex = 0;

	protected Timer timer = null;
	
	// Theme colors, indexed
	protected static String[] themeColors = {"#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2", "#2e83da", "#98291b", "#588428" };
	
	protected void showContent(){
		try{
			boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;		
			if(isHoneycomb){
				AnimationHelper.animateView(webView, 4, 2200);
			}else{
				webView.setVisibility(View.VISIBLE);
			}
			
			if(bridge != null){
				bridgeReady = true;
			}
			
		}catch(Exception ex){}
	}
	
	private BroadcastReceiver webReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            showContent();
        }
    };	
    
    private BroadcastReceiver billingInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
        	try{
	            String data = intent.getStringExtra("data");
	            sendEvent(WebChannel.billingInitEvent, data);
        	}catch(Exception ex){}
        }
    };	    

    private BroadcastReceiver billingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
        	try{
	            String productId = intent.getStringExtra("product_id");	            
	            sendEvent(WebChannel.billingPurchaseEvent, productId);
        	}catch(Exception ex){}
        }
    };	    
 
    private BroadcastReceiver billingCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
        	try{
	            String productId = intent.getStringExtra("product_id");
	            sendEvent(WebChannel.billingCancelledEvent, productId);
        	}catch(Exception ex){}
        }
    };	    
    
	protected void handleDeepLink(HashMap deeplink){
		try{						
			if(deeplink.containsKey("quiz")){
				String id = (String)deeplink.get("quiz");
				if(LadyUtil.isBlank(id) == false){
					queueEvent("quiz", id);
					return;
				}
			}
			
			if(deeplink.containsKey("blog")){
				String id = (String)deeplink.get("blog");
				if(LadyUtil.isBlank(id) == false){
					queueEvent("blog", id);
					return;
				}
			}
			
			if(deeplink.containsKey("faq")){
				String id = (String)deeplink.get("faq");
				if(LadyUtil.isBlank(id) == false){
					queueEvent("faq", id);
					return;
				}
			}
		}catch(Exception ex){
			Log.d("Lanretia", " myDeepLinkHandler ex=" + ex);
		}
	}

	protected boolean sendEvent(String eventName, String data){
		boolean result = false;
		try{
			if(bridgeReady){
				bridge.dispatchEvent(eventName, data);				
				result = true;
			}
		}catch(Exception ex){}
				
		return result;
	}
	
	protected void loadIndexPage(){
		try{
			// Wire the bridge to index.html
			String webUrl = WebUtil.getAssetPath(this, "index.html", true);
			if(webUrl != null){
				webView.loadUrl(webUrl);
				bridge = new WebChannel(this, webView, deepLinkPrefix);				
				webView.addJavascriptInterface(bridge, "ajb");	
			}			
		}catch(Exception ex){}
	}	

	protected void queueEvent(String eventType, String eventData){
		try{
			final String data = eventType + "-" + eventData; 
			boolean success = sendEvent(WebChannel.deeplinkEvent, data);
			if(success == false){
				Runnable runPendingEvent = new Runnable() {
					@Override
			        public void run() {
			            sendEvent(WebChannel.deeplinkEvent, data);
					}
				};
			
				Handler h = new Handler();
				h.postDelayed(runPendingEvent, 1500);
			}
			
		}catch(Exception ex){}
	}
	
	protected void setupWebView(){
    	try{
			webView = (WebView)findViewById(LadyUtil.getResourceId(this, "id", "webcontainer"));
	        webView.requestFocusFromTouch();
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setDomStorageEnabled(true);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
			webView.getSettings().setDatabaseEnabled(true);
			String dbPath = "/data/data/" + getPackageName() + "/databases/";
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				webView.getSettings().setDatabasePath(dbPath);
			}
    	}catch(Exception ex){}
    }

	protected void readIntentPrefix(){
		try{
			deepLinkPrefix = "";
			
			// Used if the activity was aleady instantiated (onNewIntent)
			Intent openIntent = getIntent();
			
			// Check if this call originated from a messaging notification or a share link
		    String nid = openIntent.getStringExtra("NOTIFICATION_ID");
		    if(nid != null){
		    	// 11: chat message notification, 6: bbt notification
		    	if(Integer.parseInt(nid) == 11){
		    		deepLinkPrefix = "chat-";
		    	}else if(Integer.parseInt(nid) == 6){
		    		deepLinkPrefix = "bbt-";
		    	}
		    }
		    
		    Uri data = openIntent.getData();
		    if(data != null){
		    	data.getScheme();
		    	data.getHost();
		    	data.getQuery();
		    	data.getQueryParameter("email");
		    	
		    	String pinNum = data.getQueryParameter("pin");
		    	if(pinNum != null){							
		    		deepLinkPrefix = "pin-" + pinNum;
		    	}
		    }
		}catch(Exception ex){}
	}
	
	protected void startBranchSession(){
		try{
			Branch branch = Branch.getInstance(getApplicationContext());
			Intent openIntent = getIntent();

			branch.initSession(new Branch.BranchUniversalReferralInitListener(){
			    @Override
			    public void onInitFinished(BranchUniversalObject universalObject, LinkProperties linkProperties, BranchError error) {
			        if (universalObject == null) { 
			        	cancelTimer();
			        } else if (error == null) { 
			        	// A Branch Universal Object has been found.
			        	cancelTimer();
			        	HashMap<String, String> deeplink = universalObject.getMetadata();
			        	linkProperties.getControlParams();

			        	handleDeepLink(deeplink);
			        }
			    }
			},
			openIntent.getData(),
			this);
		}catch(Exception ex){
			Log.d("Lanretia", " initBranch ex=" + ex);
		}
	}
	    
	protected void cancelTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	protected void registerReceivers(){
		try{
	        LocalBroadcastManager.getInstance(this).registerReceiver(webReadyReceiver, new IntentFilter(WebChannel.webReadyAction));
	        LocalBroadcastManager.getInstance(this).registerReceiver(billingInitReceiver, new IntentFilter("ViposBillingInit"));
	        LocalBroadcastManager.getInstance(this).registerReceiver(billingReceiver, new IntentFilter("ViposBilling"));
	        LocalBroadcastManager.getInstance(this).registerReceiver(billingCancelReceiver, new IntentFilter("ViposBillingCancel"));			
		}catch(Exception ex){}
	}
	    
	protected void resetBranchSession(){
		try{
			Branch.getInstance(getApplicationContext()).resetUserSession();
		}catch(Exception ex){
			Log.d("Lanretia", " resetBranch ex=" + ex);
		}
	}
	    
	protected void unregisterReceivers(){
		try{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(webReadyReceiver);
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(billingInitReceiver);
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(billingReceiver);
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(billingCancelReceiver);
		}catch(Exception ex){}
	}
	
	@Override
	public void finish(){
		try{
			bridgeReady = false;
			
		}catch(Exception ex){}
		
		super.finish();
	}

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String eventStr;
    	String resultDataStr = "";
    	String reqCodeStr;
    	boolean success = false;
    	
    	try{
    		success = (resultCode == Activity.RESULT_OK);
    		reqCodeStr = String.valueOf(requestCode);
    		if(data != null){
    			resultDataStr = data.getDataString();
    		}
    		
    		switch(requestCode){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				if(success){
					eventStr = reqCodeStr + WebChannel.fieldSeparator + resultDataStr;
					if(bridgeReady){
						bridge.dispatchEvent(WebChannel.pickerEvent, eventStr);
					}
				}
				bridge.pickerShown = false;
				break;
				
			case 20:
			case 21:
				if(bridgeReady){
					bridge.notifyWhatsAppReturn(reqCodeStr);
				}
				break;
				
			default:
				break;
    		}
    		
	        if (BillingHelper.handleActivityResult(requestCode, resultCode, data)) {
	            super.onActivityResult(requestCode, resultCode, data);
	        }		
    	}catch(Exception ex){}
    }		
	
    @Override
    public void onBackPressed() {
    	try{
			if(bridgeReady){
				bridge.dispatchEvent(WebChannel.backEvent, "");
    		}
    	}catch(Exception ex){}
    }    	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		try{
			LadyUtil.setFullScreen(this);
			setContentView(R.layout.activity_lanretia);
			
			language = LadyUtil.getLanguageCode();
							
			registerReceivers();
			readIntentPrefix();			
			setupWebView();
			loadIndexPage();
			
		}catch(Exception ex){
			Log.d("Lanretia", "onCreate ex=" + ex);
		}
	}
	
	@Override
	public void onDestroy(){
		try{
			BillingHelper.dispose();
			AdHelper.destroyBanner();
	        unregisterReceivers();
	        
	        webView = null;
	        bridge = null;
	        cancelTimer();
		        
		}catch(Exception ex){}
		
		super.onDestroy();
		
	}    
	
	@Override
	public void onNewIntent(Intent intent) {
	    setIntent(intent);
	}		
	
	@Override
    protected void onPause(){
        super.onPause();

        try{
			if(bridgeReady){
				bridge.dispatchEvent(WebChannel.pauseEvent, "");	
			}
		}catch(Exception ex){
			Log.d("Lanretia", "onPause ex=" + ex);
		}
    }		
	
	@Override
	public void onResume(){
		super.onResume();
		
		try{
			if(bridgeReady){
				bridge.dispatchEvent(WebChannel.resumeEvent, "");	
			}
		}catch(Exception ex){
			
		}		
	}		
	
	@Override
	public void onStart(){
		super.onStart();
	    startBranchSession();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
		try{
			resetBranchSession();
			
		}catch(Exception ex){}
	}	
}
