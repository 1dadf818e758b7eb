/*
 * Full-screen activity that shows either a menstrual cycle or a pregnancy on a
 * CyclesAnimationView. onCreate sets the layout. readIntentExtras then parses the language, theme,
 * pregnancy flag and a pipe-separated data string into the cycle fields. Either
 * updatePregnancyView or updateCycleView turns those fields into localized captions passed to
 * setLabels. A Timer then redraws the view every 15 ms until onDestroy cancels it.
 */
package net.ixroro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CyclesActivity extends Activity {
	/**
	 * Used instead of the CY_DAYS string for plural late days when the language is de.
	 */
	protected static String dayLabel = "Tage";
	protected static String[] themeColors = {
		"#ea1d4c",
		"#f15e43",
		"#38a3b3",
		"#f77273",
		"#bf44d2",
		"#2e83da",
		"#98291b",
		"#588428",
	};
	protected int cycleLength = 0;
	protected int cycleDay = 0;
	protected int periodLength = 0;
	protected int ovulationDay = 0;
	protected boolean validData = true;
	protected String language = "en";
	protected String dataString = "";
	protected int themeIndex = 0;
	protected int pregnancyMode = 0;
	protected int pregnancyCycleDay = 0;
	protected long conceptionTime = 0;
	protected long dueTime = 0;
	Timer timer;
	

	protected String getChanceText(int myovulationDay, int mycycleDay, int periodLength)
	{
		String ret = "";
		try
		{
			// Windows around ovulation, traced for ovulation day 14: high for days 10 to 15
			// (strictly between 9 and 16), medium for days 7 to 17, and low otherwise.
			int chanceHighFrom = myovulationDay - 5;
			int chanceHighTo = myovulationDay + 2;
			int chanceMedFrom = myovulationDay - 8;
			int chanceMedTo = myovulationDay + 4;
			int labelId = LadyUtil.getResourceId(this, "string", "CY_LOW");
			String levelText = getResources().getString(labelId);
			// A cycle counts as short before day 3, or during a period when ovulation lies more
			// than 3 days after the period ends; such days stay low. During a period shorter than
			// 6 days the high level is skipped, but medium can still apply.
			boolean isShortCycle = (mycycleDay < 3 || (mycycleDay<=periodLength && myovulationDay>(periodLength+3)));
			boolean isDuringShortPeriod = (mycycleDay <= periodLength && periodLength < 6);
			if (!validData)
			{
			    labelId = LadyUtil.getResourceId(this, "string", "CY_UNKNOWN");
				levelText = getResources().getString(labelId);
			}
			else if (!isShortCycle)
			{
				if (!isDuringShortPeriod && mycycleDay > chanceHighFrom && mycycleDay<chanceHighTo)
				{
					labelId = LadyUtil.getResourceId(this, "string", "CY_HIGH");
					levelText = getResources().getString(labelId);
				}
				else if (mycycleDay > chanceMedFrom && mycycleDay<chanceMedTo)
				{
					labelId = LadyUtil.getResourceId(this, "string", "CY_MEDIUM");
					levelText = getResources().getString(labelId);
				}
			}
			labelId = LadyUtil.getResourceId(this, "string", "CY_PREG_PROB");
			ret = getResources().getString(labelId);
			// Joined as probability caption, colon and level, then upper-cased. Any resource
			// failure returns the empty string.
			ret = LadyUtil.toUpperCase(ret+": "+levelText);
		}
		catch (Exception x)
		{
		
		}
		return ret;
	}
	protected void readIntentExtras()
	{
		try
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				String myLang = extras.getString("lang");
				// Only a two-character code is accepted; anything else, including null, takes the
				// device language.
				if (myLang != null && myLang.length() == 2)
				{
					language = myLang;
				}
				else
				{
				    language = LadyUtil.getLanguageCode();
				}
				LadyUtil.setLocale(this, language);
				// get theme
				String theme = extras.getString("theme");
				try
				{
				    themeIndex = Integer.parseInt(theme);
				    // Index 0 keeps the button-bar colour from the layout, and a missing or
				    // non-numeric theme also leaves 0.
				    if (themeIndex > 0)
				    {
					applyTheme(themeIndex);
				    }
				} catch (Exception x)
				{
				}
				// get pregnancy state
				String preg = extras.getString("preg");
				try
				{
				    pregnancyMode = Integer.parseInt(preg);
				} catch (Exception x)
				{
				}
				String mydata = extras.getString("data");
				if (mydata != null)
				{
				    dataString = mydata;
				}
				// Splits on a regex, so the pipe is escaped. An empty data string gives one empty
				// field, every parse below fails, and the fields stay 0.
				String[] darray = dataString.split("\\|");
				if (pregnancyMode > 0)
				{
					try
					{
					    pregnancyCycleDay = Integer.parseInt(darray[0]);
					} catch (Exception x)
					{
					}
					try
					{
					    // Parsed as an int, so a value beyond the int range fails and the time
					    // stays 0 even though the field is a long.
					    conceptionTime = Integer.parseInt(darray[1]);
					} catch (Exception x)
					{
					}
					try
					{
					    dueTime = Integer.parseInt(darray[2]);
					} catch (Exception x)
					{
					}
					cycleDay = pregnancyCycleDay;
					cycleLength = 40; // 40 Schwangerschaftswochen
				}
				else
				{
					try
					{
					    // Cycle fields come in the order day, length, period length and ovulation
					    // day, e.g. 5|28|5|14. Each has its own try, so a missing or bad field
					    // leaves only that value at its default.
					    cycleDay = Integer.parseInt(darray[0]);
					} catch (Exception x)
					{
					}
					try
					{
					    cycleLength = Integer.parseInt(darray[1]);
					} catch (Exception x)
					{
					}
					try
					{
					    periodLength = Integer.parseInt(darray[2]);
					} catch (Exception x)
					{
					}
					try
					{
					    ovulationDay = Integer.parseInt(darray[3]);
					} catch (Exception x)
					{
					}
					// 10000, a day below 1 or a day beyond the cycle length marks the data
					// invalid, which shows CY_UNKNOWN for ovulation and chance. An empty data
					// string gives ovulation 0 and so lands here.
					if (10000 == ovulationDay || ovulationDay < 1
							|| ovulationDay > cycleLength)
					{
						validData = false;
					}			
				}
				
			}
		}
		catch (Exception x)
		{
		}
	}
	
	protected void applyTheme(int tIndex)
	{
		try
		{
			View bv = this.findViewById(LadyUtil.getResourceId(this, "id", "cyclebuttonbar"));
			String sColor = themeColors[tIndex];
			int color = LadyUtil.parseColorSafe(sColor);
			if (color != 0)
			{
				bv.setBackgroundColor(color);
				
			}
		}
		catch (Exception x)
		{
		}
	}
	
	protected void enableFullScreen(Activity activity)
	{
		try
		{
			final Window win = activity.getWindow();
			win.requestFeature(Window.FEATURE_NO_TITLE);
			win.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch (Throwable ex)
		{
	
		}
	}
	
	protected void updatePregnancyView(final CyclesAnimationView cycleView)
	{
		try
		{
			// formatTimestamp receives seconds here, and dueTime is handed to it in the same unit.
			String currentDate = LadyUtil.formatTimestamp(this, System.currentTimeMillis()/1000);
			String todayText = currentDate;
			String dueDate = LadyUtil.formatTimestamp(this, dueTime);
			int labelId = LadyUtil.getResourceId(this, "string", "CY_WEEK");
			String weekString = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_DUE_DATE");
			String dueString = getResources().getString(labelId);
			// Pregnancy labels put the date and the week line in the first two slots, blank the
			// period and ovulation slots, and place the due caption and date last, with the
			// pregnancy flag set.
			cycleView.setLabels
					(
					currentDate, 
					LadyUtil.toUpperCase(weekString)+" "+pregnancyCycleDay+" - "+todayText, 
					"", 
					"",
					"",
					"", 
					LadyUtil.toUpperCase(dueString), 
					LadyUtil.toUpperCase(dueDate),
					true
					);
		}
		catch (Exception x)
		{

		}
	}
	
	protected void updateTitle(boolean pregnancymode)
	{
		try
		{
			String title = ""; 
			int labelId;
			if (pregnancymode)
			{
				labelId = LadyUtil.getResourceId(this, "string", "CY_PREG");
			}
			else
			{
				labelId = LadyUtil.getResourceId(this, "string", "CY_CYCLEDAY");
			}
			title = getResources().getString(labelId);
			TextView tv = (TextView) this.findViewById(LadyUtil.getResourceId(this, "id", "mycycletitle"));
			if (tv != null)
			{
				tv.setText(LadyUtil.toUpperCase(title));
			}
		}
		catch (Exception x)
		{

		}
	}

	protected void updateCycleView(final CyclesAnimationView cycleView)
	{
		try
		{
			int labelId = LadyUtil.getResourceId(this, "string", "CY_FOLLICULAR");
			String todayText = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_LUTEAL");
			String ovuLabel = getResources().getString(labelId);
			// From ovulation day on, the today line switches from the follicular to the luteal
			// caption.
			if (cycleDay>=ovulationDay)
			{
				todayText = ovuLabel;
			}
			String dateText = LadyUtil.toUpperCase(LadyUtil.formatDaysAgo(this, 0));
			todayText = LadyUtil.toUpperCase(todayText+" - "+dateText);
			labelId = LadyUtil.getResourceId(this, "string", "CY_PERIOD");
			String periodCaption = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_OVU");
			String ovulationCaption = getResources().getString(labelId);
			int daysToOvulation = ovulationDay - cycleDay;
			labelId = LadyUtil.getResourceId(this, "string", "CY_IN");
			String inString = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_DAY");
			String dayString = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_DAYS");
			String daysString = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_TODAY");
			String today = getResources().getString(labelId);
			labelId = LadyUtil.getResourceId(this, "string", "CY_UNKNOWN");
			String unknownText = getResources().getString(labelId);
			boolean bFinished = false;
			// cycle end used for the remaining days; the cycle length itself stays unchanged
			int cycleEnd = cycleLength;
			// Once the day passes the cycle length, the end moves to today. The countdown then
			// shows 1 day, and the chance line is replaced by the late notice.
			if (cycleDay>cycleLength)
			{
				cycleEnd = cycleDay;
				bFinished = true;	
			}
			// Traced with length 28, day 20, period 5 and ovulation 14: 28-20+1 = 9 gives the
			// period in 9 days.
			String periodWhen = (cycleEnd-cycleDay+1)+" "+(((cycleEnd-cycleDay+1)==1)?dayString:daysString);
			periodWhen = inString+" "+periodWhen;
			if (cycleDay<=periodLength)
			{
				periodWhen = today;
			}
			String ovulationWhen = daysToOvulation+" "+ ((daysToOvulation==1)?dayString:daysString);
			// A passed ovulation wraps into the next cycle, so 14-20 = -6 becomes 22 days. A
			// difference equal to the cycle length, e.g. day 0 with ovulation on day 28 of 28, is
			// shown as today.
			if (daysToOvulation<0)
			{
				daysToOvulation = daysToOvulation+cycleLength;
				ovulationWhen = daysToOvulation+" "+ ((daysToOvulation==1)?dayString:daysString);
			}
			else if (daysToOvulation==cycleLength)
			{
				daysToOvulation = 0;
				ovulationWhen = today;
			}
			ovulationWhen = inString+" "+ovulationWhen;
			if (daysToOvulation==0)
			{
				ovulationWhen = today;
			}
			if (!validData)
			{
				ovulationWhen = unknownText;
			}
			String chanceString = null;
			int dayDiff;
			if (bFinished)
			{
				// For example, day 31 of a 28-day cycle gives 3 days late; a difference of exactly
				// 1 uses the singular CY_DAY.
				dayDiff = cycleDay - cycleLength;
				String theDayString = "de".equals(language) ? dayLabel : daysString;
				theDayString = dayDiff==1 ? dayString : theDayString; 
				labelId = LadyUtil.getResourceId(this, "string", "CY_LATE");
				String lateString = getResources().getString(labelId);
				chanceString = periodCaption+" "+lateString+": "+dayDiff+" "+theDayString;
			}
			else
			{
				chanceString = getChanceText(ovulationDay, cycleDay, periodLength);
			}
			chanceString = LadyUtil.toUpperCase(chanceString);
			
			
			
			
			// The chance or late text fills both of the last two caption slots.
			cycleView.setLabels
					(
					dateText, 
					todayText, 
					periodCaption, 
					periodWhen, 
					ovulationCaption, 
					ovulationWhen, 
					chanceString, 
					chanceString,
					false // no pregnancy mode
					);
		}
		catch (Exception x)
		{

		}
	}

	/*
	 * Back button pressed
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
    public void onBackPressed() {
       	super.onBackPressed();
    }

	/*
	 * Backbutton
	 */
	public void tapBack(View v) {
		try
		{
			finish();
		}
		catch (Exception x)
		{
		
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			enableFullScreen(this);
			
			int layoutId = LadyUtil.getResourceId(this, "layout", "cyclesview");
			setContentView(layoutId);
			// Runs after setContentView because applyTheme needs the button bar, and before the
			// update calls that read the parsed fields.
			readIntentExtras();
			final CyclesAnimationView cycleView = (CyclesAnimationView) this
			.findViewById(LadyUtil.getResourceId(this, "id", "cycle_canvas"));
			cycleView.setRelativeActivity(this);
			cycleView.setWillNotCacheDrawing(true);
			if (pregnancyMode>0)
			{
				updateTitle(true);
				updatePregnancyView(cycleView);
			}
			else
			{
				updateTitle(false);
				updateCycleView(cycleView);
			}
			timer = new Timer();
			// postInvalidate may be called from the timer's background thread. A 15 ms period,
			// starting immediately, asks for roughly 66 redraws per second.
			timer.schedule(new TimerTask()
			{
				  @Override
				  public void run()
				  {
				    cycleView.postInvalidate();
				  }
			}, 0, 15); 

		}
		catch (Exception x)
		{
		
		}
		
	}

	@Override
	protected void onDestroy()
	{
		if (timer != null)
		{
			// Cancelling stops the timer thread, which would otherwise keep redrawing the view
			// after the activity is gone.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
