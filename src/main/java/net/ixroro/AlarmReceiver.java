/*
 * Turns an alarm broadcast into a status-bar notification. onReceive reads the ticker, title,
 * subtitle, notification id and scheduled hour and minute from the intent extras and compares them
 * with the current clock. If they are accepted, it builds the notification through
 * NotificationHelper, with a tap intent that reopens Lanretia carrying the same id. Every failure
 * is caught and at most logged, including a missing extras bundle.
 */
package net.ixroro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /*
     * Alarm fired: show the notification
     */
    @Override
    public void onReceive(Context context, Intent intent) {
	try
	{
	    	try
	    	{
	    	Bundle bundle = intent.getExtras();
		    Object systemservice = context.getSystemService(Context.NOTIFICATION_SERVICE);

		    String ticker = bundle.getString("ALARM_TICKER");
		    String title = bundle.getString("ALARM_TITLE");
		    String text = bundle.getString("ALARM_SUBTITLE");
		    int notificationID = 0;
		    try
		    {
			// The id arrives as a string. A missing or non-numeric value leaves 0, so all such
			// alarms share notification slot 0 and replace each other.
			notificationID = Integer.parseInt(bundle.getString("NOTIFICATION_ID"));
		    }
		    catch (Exception x)
		    {
			Log.i("Lanretia AlarmReceiver", "onReceive x="+x);
		    }
		    Calendar cal = Calendar.getInstance();
		    int hourOfDay = bundle.getInt("HOUR_OF_DAY");
		    int minutes = bundle.getInt("MINUTES");
	
		    int curHour = cal.get(Calendar.HOUR_OF_DAY);
		    int curMinutes = cal.get(Calendar.MINUTE);
	
		    // Passes when either the hour or the minute matches; both are not needed. An alarm set
		    // for 8:30 that fires at 8:45 or at 9:30 is shown, while one firing at 9:10 is only
		    // logged.
		    if (curHour==hourOfDay || curMinutes==minutes)
		    {
			final Intent notificationIntent = new Intent(context, Lanretia.class);
			notificationIntent.putExtra("NOTIFICATION_ID", String.valueOf(notificationID));
			// One request code per notification id, so each notification keeps its own extras.
			final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			int smallIcon = getNotificationIcon();
			int accentColor = context.getResources().getColor(R.color.menubar);
	
			NotificationManager nm = (NotificationManager) systemservice;
			
			Notification notif = NotificationHelper.createNotification(context, contentIntent, title, text, smallIcon, accentColor);
			Log.i("Lanretia AlarmReceiver", "onReceive notif="+notif.toString());
			nm.notify(notificationID, notif);
		    }
		    else
		    {
			Log.i("Lanretia AlarmReceiver", "onReceive: ignoring alarm since it is due");
		    }
	    	}
	    	catch (Exception x)
	    	{
		    Log.i("Lanretia AlarmReceiver", "onReceive ex="+x);
		}
	}
	catch (Throwable t)
	{
	
	}
    
    }
    
    private int getNotificationIcon () {

	    int iconId = 0;
	    try
	    {
		iconId = R.drawable.icon_trans;
	    }
	    catch (Exception ex)
	    {
		Log.i("Lanretia AlarmReceiver", "getNotificationIcon ex="+ex);
	    }
	    return iconId;
    }


}
