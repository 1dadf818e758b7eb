package net.ixroro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

public class NumberPicker extends android.widget.NumberPicker {

	protected int maxDigits = 1;
	protected static int textSize = 30;
	
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void tintDivider(){
		try{
			Field selectionDivider = null;
			Class<?> pickerClass = null;
			try{
				pickerClass = Class.forName("android.widget.NumberPicker");
			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
			
			try{
				selectionDivider = pickerClass.getDeclaredField("mSelectionDivider");
			}catch(NoSuchFieldException e){
				e.printStackTrace();
			}
			
			if(selectionDivider != null){
				// Set the new color to the dividers.
				int color = Color.parseColor(LadyUtil.getColor());			
				ColorDrawable colorDrawable = new ColorDrawable(color);
				selectionDivider.setAccessible(true);
				selectionDivider.set(this, colorDrawable);
			}
			
		}catch(Exception ex){}
		
	}
	
	private void styleEditText(View child){
		try{
			if(child instanceof EditText){
				EditText editText = (EditText)child;
				editText.setTextSize(textSize);
				editText.setTextColor(Color.parseColor(LadyUtil.getColor()));
				editText.setHighlightColor(Color.WHITE);			
				editText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				
				addInputWatcher(editText);
			}
			
		}catch(Exception ex){}
	}

	public void addInputWatcher(EditText editText){
		try{
			editText.addTextChangedListener(new TextWatcher() {
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	try{
				    	if(count > maxDigits){
				    		maxDigits = count;
				    	}
				    	
				    	int newItem = 0;
				    	newItem = Integer.parseInt(s.toString());
				    	
			    		if (s.length() == maxDigits) {
			    			setValue(newItem);
				    	}
			    	}catch (Exception e){
			        }
			    	
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s,int start, int count, int after) {}

			    @Override
			    public void afterTextChanged(Editable s) {}

			});
			
		}catch(Exception ex){}
	}
	
	@Override
    public void addView(View child){
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params){
        super.addView(child, index, params);
        styleEditText(child);
        tintDivider();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params){
        super.addView(child, params);
        styleEditText(child);
    }
}
