/*
 * Calls AlarmScheduler.restoreAlarms for any broadcast it receives and swallows every exception
 * and error, so nothing propagates out of onReceive.
 */
package net.ixroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmRestoreOnBoot extends BroadcastReceiver {
    /*
     * When Android boots: register alarm
     */
    @Override
    public void onReceive(Context context, Intent intent) {
	try
	{
		AlarmScheduler.restoreAlarms(context);
	}
	catch (Exception x)
	{
	
	}
	catch (Throwable t)
	{
	
	}
    }

}
