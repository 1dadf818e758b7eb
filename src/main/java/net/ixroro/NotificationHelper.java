/*
 * Builds a notification that opens a given pending intent and shows a title, text and small icon,
 * choosing the construction path by platform level. createNotification asks isBuilderSupported,
 * which is true from SDK 11 on; it then uses Notification.Builder, and otherwise uses the legacy
 * constructor. Exceptions inside either builder are swallowed, so callers may receive null and
 * should check for it.
 */
package net.ixroro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

import java.lang.reflect.Method;

public class NotificationHelper 
{

	private static Notification buildLegacyNotification(Context context, PendingIntent intent, String title, String text, int idrawable) 
	{
		Notification notification = null;
		
		try
		{
			// legacy notification constructor
			   notification = new Notification(idrawable, "", System.currentTimeMillis());
	    	   Class<?> notificationClass = notification.getClass();
		       // setLatestEventInfo is looked up by reflection, so the call is resolved at run
		       // time rather than compile time.
		       Method latestEventInfo = notificationClass.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
		       latestEventInfo.invoke(notification, context, title, text, intent);
		}
		catch (Exception ex) {}
		
		// Null if the constructor throws; if only the reflective call fails, the notification is
		// returned without title, text or intent.
		return notification;
	}
	
	
	public static Notification createNotification(Context context, PendingIntent intent, String title, String text, int idrawable, int color) 
	{
		Notification notification = null;
		
		if (isBuilderSupported())
		{
			// use builder
			notification = buildNotification(context, intent, title, text, idrawable, color);
		}
		else
		{
			// use legacy
			notification = buildLegacyNotification(context, intent, title, text, idrawable);
		}
		
		return notification;
	}

	
	public static boolean isBuilderSupported() 
	{
		boolean supported = false;
		
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				// if SDK 11 or later use the Notification Builder
				supported = true;
			}
		}
		catch (Exception ex) {}
			
		return supported;
	}	
	
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Notification buildNotification(Context context, PendingIntent intent, String title, String text, int idrawable, int color) 
	{
		Notification notification = null;
		
		try
		{
			// for SDK 11 and above...
			Notification.Builder nb= new Notification.Builder(context)
			.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(intent)
			.setSmallIcon(idrawable);
			
			// setColor exists only from SDK 21, so below that the color argument is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
				try {
					nb.setColor(color);
				} catch (Exception ex) {}
			}
			
			// play default notification sound
			nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			 
			// SDK 16 and above use build(), older versions use getNotification()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			{				
				// build() exists from SDK 16; on SDK 11 to 15 getNotification() produces the same
				// result.
				notification = nb.build();  
			}
			else
			{
				// build notification
				notification = nb.getNotification();  
			}
		}
		catch (Exception ex) {}
		
		return notification;
	}
	
	
}
