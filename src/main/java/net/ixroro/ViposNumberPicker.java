/*
 * Shows a full-screen dialog with two number wheels, a whole part and a two-digit fraction, and
 * returns the chosen value to the caller. The intent's "which" selector sets each wheel's range
 * and the start value used when the passed number or fraction is out of range. Title, button texts
 * and color also come from intent extras. Submit returns RESULT_OK with the value as "num.frac" in
 * both the intent's data URI and its "data" extra, while cancel returns RESULT_CANCELED with no
 * data.
 */
package net.ixroro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

public class ViposNumberPicker extends Activity {
	
	protected NumberPicker mainPicker;
	protected NumberPicker fractionPicker;
	
	/**
	 * Window features must be requested before setContentView, which is why onCreate calls this
	 * first.
	 */
	protected void setFullscreen(Activity activity) {
		try { 
			Window window = activity.getWindow();
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Throwable e) {};
	}
			
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		try {
			super.onCreate(savedInstanceState);	
			setFullscreen(this);
				
			final Intent intent = getIntent();
			String which = intent.getStringExtra("which");
			String title = LadyUtil.toUpperCase(intent.getStringExtra("title"));
			String yes = LadyUtil.toUpperCase(intent.getStringExtra("yes"));
			String no = LadyUtil.toUpperCase(intent.getStringExtra("no"));
			
			String number = "0";
			try { number = intent.getStringExtra("number"); } catch (Exception e) {};
			String fraction = "0";
			try { fraction = intent.getStringExtra("fraction"); } catch (Exception e) {};
			String colorText = intent.getStringExtra("color");
			int color = LadyUtil.parseColorSafe(colorText);
			LadyUtil.setColor(colorText);
			
			int stdNumber = 0;
			int stdFrac = 0;
			// A missing or non-numeric number or fraction parses to 0; for example, selector "1"
			// with no number starts the main wheel at 120, since 0 is below its minimum of 1.
			try { stdNumber = Integer.parseInt(number);	} catch (Exception e) {};
			try { stdFrac = Integer.parseInt(fraction);	} catch (Exception e) {}; 
			
			setContentView(R.layout.picker11);
			
			// mainMin is the main wheel's minimum. mainFallback is the main start value when the
			// passed number is out of range. fracFallback is the same fallback for the fraction
			// wheel, and fracMax is the fraction maximum.
			int mainMin = 0;
			int maxValue = 100;
			int mainFallback = 0;
			int fracFallback = 0;
			int fracMax = 99;
			
			try { Integer.parseInt(which); } catch (Exception e) {};
			// A selector outside 1-9, missing or not a number, keeps the defaults: main 0..100,
			// fraction 0..99, both starting at 0.
			if ("1".equals(which)) {
				maxValue = 600;
				mainMin = 1;
				mainFallback = 120;
			} else if ("2".equals(which)) {
				maxValue = 300;
				mainMin = 1;
				mainFallback = 60;		
			} else if ("3".equals(which)) {
				maxValue = 101; 
				mainMin = 94;
				mainFallback = 98;
			} else if ("4".equals(which)) {
				maxValue = 41; 
				mainMin = 34;
				mainFallback = 37;
			} else if ("5".equals(which)) {
				maxValue = 23;
				mainFallback = 0;
				fracFallback = 30;
				fracMax = 59;
			} else if ("6".equals(which)) {
				maxValue = 23;
				mainFallback = 8;
				fracFallback = 0;
				fracMax = 59;
			} else if ("7".equals(which)) {
				maxValue = 250; 
				mainFallback = 120;
				fracFallback = 80;
				fracMax = 250;
			} else if ("8".equals(which)) {
				maxValue = 23;
				mainFallback = 7;
				fracFallback = 0;
				fracMax = 59;
			} else if ("9".equals(which)) {
				maxValue = 59; 
				mainMin = 20;
				mainFallback = 28;
				fracMax = 99;
			} 
			
			TextView titleView = (TextView)findViewById(R.id.picker11_title);
			titleView.setText(title);
			titleView.setTextColor(color);
			
			Button submit = (Button)findViewById(R.id.picker11_submit); 
			Button cancel = (Button)findViewById(R.id.picker11_cancel);
			
			submit.setText(yes);
			cancel.setText(no);
			
			LadyUtil.setButtonColor(cancel, color);
			LadyUtil.setButtonColor(submit, color);

			cancel.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 try { 
						Intent intent = new Intent();
					    setResult(Activity.RESULT_CANCELED, intent);
					    finish();
					 } catch (Exception e) {}
				 }});
			
			// The listener reads mainPicker and fractionPicker only when clicked, so assigning
			// them further down still works.
			submit.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 try { 
						int num = mainPicker.getValue(); 
						int frac = fractionPicker.getValue();
						// Pads the fraction to two digits so the result matches the wheel display:
						// 12 and 5 give "12.05", and 12 and 30 give "12.30".
						String sep = frac >= 10 ? "." : ".0"; 
						String data = String.valueOf(num) + sep + String.valueOf(frac);
						Intent intent = new Intent("OK", Uri.parse(data));
						intent.putExtra("data", data);
					    setResult(Activity.RESULT_OK, intent);
					    finish();
					 } catch (Exception e) {} catch (Throwable e2) {}
				 }});
			
			mainPicker = (NumberPicker)findViewById(R.id.numberpicker_main);
			fractionPicker = (NumberPicker)findViewById(R.id.numberpicker_frac);
            
			// Selector 9 hides the fraction wheel but submit still reads it, so the result ends in
			// that wheel's start value; for example, main 28 with fraction 0 returns "28.00".
			if ("9".equals(which)) {
				fractionPicker.setVisibility(android.view.View.GONE);
			} 
			
			mainPicker.setMinValue(mainMin);
            mainPicker.setMaxValue(maxValue);
            // An out-of-range number falls back to mainFallback. For example, selector "3" with
            // number 50 starts at 98 within 94..101.
            mainPicker.setValue(stdNumber < mainMin || stdNumber > maxValue ? mainFallback : stdNumber);
            mainPicker.setWrapSelectorWheel(false);
             
            fractionPicker.setMinValue(0);
            fractionPicker.setMaxValue(fracMax);
            // fracFallback applies only when the passed fraction lies outside 0..fracMax; a
            // missing fraction parses to 0, which is in range, so selector 5 still starts at 0,
            // not 30.
            fractionPicker.setValue(stdFrac < 0 || stdFrac > fracMax ? fracFallback : stdFrac);
            fractionPicker.setWrapSelectorWheel(false);
            // The formatter changes only how the wheel shows values, padding 0 to 9 to two digits,
            // while getValue still returns the plain int.
            fractionPicker.setFormatter(new NumberPicker.Formatter() {
	           @Override
	           public String format(int value) {
	               String val = String.valueOf(value);
	               return value < 10 ? "0" + val : val;
	        }});
		} catch (Exception e) {
		} catch (Throwable e2) {
		} 
	}
}
