package net.ixroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagingAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	try{
			Context myContext = context;
			Intent startService = new Intent(myContext, MessagingService.class);
			myContext.startService(startService);
	    
    	}catch(Exception ex){}
    }
}
