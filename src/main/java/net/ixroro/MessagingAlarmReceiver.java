package net.ixroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagingAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	try{
			Intent startService = new Intent(context, MessagingService.class);
			context.startService(startService);
	    
    	}catch(Exception ex){}
    }
}
