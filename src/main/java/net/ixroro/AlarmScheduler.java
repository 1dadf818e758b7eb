package net.ixroro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Map;

/**
 * Schedules, cancels and restores alarms. Each alarm is kept in preferences under its nid, as the
 * same "<>"-separated record that setAlarm receives.
 */
public class AlarmScheduler 
{
	
	// ==================================================================================
	// restoreAlarms()
	// Restores  persisted alarms back to the AlarmManager
	// ==================================================================================
	protected static void restoreAlarms(Context context) 
	{
		try
		{
			// get preferences
			SharedPreferences prefs = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);
			// Every entry in the preferences file is treated as an alarm record. Each key is read
			// back through LadyUtil.getPref and handed to setAlarm, which saves it again.
			Map<String,?> keys = prefs.getAll();

			// iterate keys
			for(Map.Entry<String,?> entry : keys.entrySet())
			{
				// A failing entry is skipped, so one bad record doesn't stop the rest from being
				// restored.
				try
				{
					setAlarm(LadyUtil.getPref(context, entry.getKey()), context);
				}
				catch (Exception ex) {}
			}
		}
		catch (Exception ex) {}
    }

	
	// ==================================================================================
	// setAlarm()
	// Registers a new alarm with the AlarmManager 
	// Also saves the alarm to shared preferences for persistence
	// ==================================================================================
	protected static void setAlarm(String alarmData, Context context)
	{
		// A null record schedules nothing and saves nothing.
		if (alarmData != null)
		{
			try
			{
				// parse alarm data
				String[] data = alarmData.split("<>");	
				// Record layout: nid<>ticker<>repeat flag<>trigger millis<>title<>subtitle. Only
				// "1" means repeating. With fewer than six fields or a non-numeric time, the catch
				// drops the alarm and it is not saved.
				String nid = data[0];
				String ticker = data[1];
				boolean isRepeating = "1".equals(data[2]);
				long msec = Long.parseLong(data[3]);
				String title = data[4];
				String subtitle = data[5];
	
				// setup calendar from saved alarm
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(msec);
				
				// alarm intent
				Intent intent = new Intent(context, AlarmReceiver.class);
				
				// Read in the device's default time zone, so a trigger at 07:30 local time gives
				// HOUR_OF_DAY 7 and MINUTES 30.
				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(Calendar.MINUTE);
				
				// put relevant data as extras in the intent
				intent.setAction("" + nid); // must set something unique in action to differentiate alarms
				// Extras take no part in PendingIntent matching, so alarms are told apart only by
				// the action. Scheduling an nid again replaces its earlier alarm.
				intent.putExtra("ALARM_TITLE", title);
				intent.putExtra("ALARM_SUBTITLE", subtitle); 
				intent.putExtra("ALARM_TICKER", ticker); 
				intent.putExtra("NOTIFICATION_ID", nid); 
				
				intent.putExtra("HOUR_OF_DAY", hourOfDay); 
				intent.putExtra("MINUTES", minutes); 
				
				// The AlarmReceiver will receive this after fires
				PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
								
				// Create alarm manager
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
				// if repeating use the daily interval
				if (isRepeating)
				{
					// Fires every 24 hours starting at msec. A start time already in the past
					// fires right away.
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, msec, AlarmManager.INTERVAL_DAY, pintent);				            
				}
				else
				{
					// trigger once at msec
					alarmManager.set(AlarmManager.RTC_WAKEUP, msec, pintent);
				}
								
				// persist alarm to preferences
				LadyUtil.savePref(context, nid, alarmData);
			}
			catch (Exception ex) {}
		}
	}


	// ==================================================================================
	// cancelAlarm()
	// Cancels an alarm with the AlarmManager 
	// Removes the alarm from shared preferences
	// ==================================================================================
	protected static void cancelAlarm(String nid, Context context)
	{
		// Only the action is needed to match the scheduled PendingIntent. An nid with no alarm
		// finds nothing to cancel, and its preference is still removed.
		try
		{
			// alarm intent
			Intent intent = new Intent(context, AlarmReceiver.class);
			
			// identify the alarm cancel with the action and the nid
			intent.setAction("" + nid); // must set something unique in action to differentiate alarms
			
			// the intent must match the one used when the alarm was scheduled
			PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);		
			
			// cancel current alarm
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pintent);
		
			// remove alarm from preferences
			LadyUtil.removePref(context, nid);
		}
		catch (Exception ex) {}	
	}


}
