package net.ixroro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Quiz extends Activity {
	protected static String[] themeColors = {"#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2", "#2e83da", "#98291b", "#588428" };

	protected String language = "en";

	protected QuizPagerAdapter pagerAdapter = null;
	protected ViewPager viewPager = null;
	
	protected int pageIndex = 0;
	protected int themeIndex = 0;
	
	protected void setupPager(){
		try{
			viewPager = (ViewPager)findViewById(LadyUtil.getResourceId(this, "id", "viewPager"));
			pagerAdapter = new QuizPagerAdapter(this, language);
			
			viewPager.setOffscreenPageLimit(5);			
			viewPager.setAdapter(pagerAdapter);
			
			setPageListener(viewPager);
			goToPage(4);
			
		}catch(Exception ex){}		
	}
	
	protected void applyTheme(int colorIndex){
		try{
			View buttonBar = findViewById(LadyUtil.getResourceId(this, "id", "buttonbar"));
			int colorValue = LadyUtil.parseColorSafe(themeColors[colorIndex]);
            if (colorValue != Color.TRANSPARENT) {
                buttonBar.setBackgroundColor(colorValue);
            }

		}catch(Exception ex){}
	}
	
	protected void enableFullscreen(Activity activity){
        try{
            Window window = activity.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }catch(Throwable t){}
    }
	
	protected void setPageListener(ViewPager vp){		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
		    @Override
		    public void onPageSelected(int position) {
		        isPageOk(position);
		    }

		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		    @Override
		    public void onPageScrollStateChanged(int state) {}
		});
	}
	
	protected void readIntentExtras(){  
		try{
			// Get values from the intent
			Intent openIntent = getIntent();
			Bundle extras = openIntent.getExtras();
			if(extras != null){
				String lang = extras.getString("lang");
				if(lang != null){
					language = lang;
				}else{
					language = LadyUtil.getLanguageCode();
				}
				
				LadyUtil.setLocale(this, language);
				
				TextView quizTitle = (TextView)findViewById(LadyUtil.getResourceId(this, "id", "quiztitle"));
				String title = extras.getString("quiz_title");
				
				if(title == null){
					int resId = LadyUtil.getResourceId(this, "string", "quiz");
					title = getResources().getString(resId);
				}
				
				if(quizTitle != null){
					quizTitle.setText(LadyUtil.toUpperCase(title));
				}
				
				String theme = extras.getString("theme");
				if(theme != null){
					themeIndex = Integer.parseInt(theme);
					if(themeIndex > 0){
						applyTheme(themeIndex);
					}
				}
			}
			
		}catch(Exception ex){}
	}  	
	
	protected boolean isPageOk(int indexNumber){
		boolean validItem = true;
		
		try{
			Object item = pagerAdapter.pages.get(indexNumber);
			Object resultObj = item.getClass().getMethod("isOK").invoke(item);
			validItem = ((Boolean)resultObj).booleanValue();
			
		}catch(Exception ex){}
		
		return validItem;
	}
	
	protected void goToPage(int pageNumber){
		try{
			viewPager.setCurrentItem(pageNumber);
		
		}catch(Exception ex){}		
	}
	
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}	
	
	@Override
    public void onBackPressed(){
        super.onBackPressed();    
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        try{
            super.onCreate(savedInstanceState);
            int layoutId = LadyUtil.getResourceId(this, "layout", "quizviewpager");

            enableFullscreen(this);
            setContentView(layoutId);
            
            readIntentExtras();  

            setupPager();

        }catch (Exception ex) {}
    }
	
	public void tapBack(View view){
		try{
			finish();
		}catch(Exception ex){}
	}	
	
	public void tapNext(View view){
		try{
			int nextPage = viewPager.getCurrentItem() + 1;
			if(nextPage < 5){
				goToPage(nextPage);
			}
			
		}catch(Exception ex){}
	}

	public void tapPrev(View view){
		try{
			int prevPage = viewPager.getCurrentItem() - 1;
			if(prevPage >= 0){
				goToPage(prevPage);
			}
			
		}catch(Exception ex){}
	}
}
