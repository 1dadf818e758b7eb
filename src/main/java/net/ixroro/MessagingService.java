package net.ixroro;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class MessagingService extends IntentService {
	protected int chunkSize = 10;
	
	private void notifyNewMessages(String number, int msgCount){		
		try{
			long when = System.currentTimeMillis();		
			String appName = "Lanretia"; 
			String message = (msgCount > 1) ? "new messages" : "new message";			

			// Use the localized text when available
			if(this != null){
				try{
					if(msgCount > 1){
						message = getString(getResourceId("string", "new_messages"));
					}else{
						message = getString(getResourceId("string", "new_message"));
					}
				}catch(Exception ex){}
			}			
			
			// 11 is the chat message notification id
			String nid = "11";
			String announcement = appName + " " + message;
			String repeat = "0";
			String dateTime = String.valueOf(when);
			String subject = "Lanretia Chat";
			String content = number + " " + message;			
			String alarmItem = nid + "<>" + announcement + "<>" + repeat + "<>" +
			dateTime + "<>" + subject + "<>" + content;

			AlarmScheduler.setAlarm(alarmItem, this);
			
		}catch(Exception ex){}
	}

	protected int getResourceId(String subfolder, String name){
		int resId = 0;		
		if(this != null){
			try{
				String packName = getPackageName();
				resId = getResources().getIdentifier(name, subfolder, packName);
				if(resId != 0){
					getString(resId);
				}
			}catch(Exception ex){}
		}
		
		return resId;
	}
	
	protected String getMessageStop(){
		String messageStop = null;
		
		try{
			SharedPreferences prefs = getSharedPreferences("ladychat", Context.MODE_PRIVATE);
			messageStop = prefs.getString("messagestop", null);
			if(messageStop == null){
				messageStop = "0";
			}
		}catch(Exception ex){}
		
		return messageStop;
	}
	
	protected String getStoredUserId(){
		String userId = null;
		
		try{
			SharedPreferences prefs = getSharedPreferences("ladychat", Context.MODE_PRIVATE);
			userId = prefs.getString("pref_uid", null);
		}catch(Exception ex){}
		
		return userId;
	}
		
	@Override
	protected void onHandleIntent(Intent intent){
		InputStream inputStream = null;
		InputStreamReader inputStreamReader;
		
		String userId = getStoredUserId();
		if(userId == null){
			return;
		}
		
		String inputChunks = null;		
		String messageStop = getMessageStop();
		
		String url = "https://messages.example/ladychat/messageservice.php?token=" + userId + "&top=" + messageStop;
		try{
			URL updateURL = new URL(url);
			URLConnection conn = updateURL.openConnection();
			inputStream = conn.getInputStream();
			
			inputStreamReader = new InputStreamReader(inputStream);
			char[] charBuffer = new char[chunkSize];
			
			int nRead = inputStreamReader.read(charBuffer, 0, chunkSize);			
			inputChunks = new String(charBuffer, 0, nRead); 			
			int msgCount = Integer.parseInt(inputChunks);
			
			if(msgCount > 0){
				notifyNewMessages(inputChunks, msgCount);				
			}
			
		}catch(Exception ex){
		}finally{
			if(inputStream != null){
				try{
					inputStream.close();
	
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public MessagingService() {
		super("MessagingService");
	}
}
