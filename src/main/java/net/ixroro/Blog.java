/*
 * Full-screen activity that pages through the numbered blog entries of one language with a
 * ViewPager. onCreate requests full screen before setContentView. readIntentExtras then sets the
 * language, theme colour, start index and page count from the extras and from a saved highest
 * entry kept per language. setUpPager builds a BlogPagerAdapter from those fields and jumps to the
 * start page. The button handlers move the pager one page, finish, or share the current BlogPage
 * as a deep link through BranchUtil.
 */
package net.ixroro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Blog extends Activity {
	/**
	 * Button-bar colours picked by the theme extra. An index outside 0..7 throws inside
	 * applyTheme, and the layout colour stays.
	 */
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
	protected String language = "en";
	protected BlogPagerAdapter adapter = null;
	protected ViewPager pager = null;
	protected int themeIndex = 0;
	protected int blogIndex = 0;
	protected int blogCount = 1;
	protected int themeColor = 0;

	protected void setUpPager()
	{
		try
		{
			pager = (ViewPager) findViewById(LadyUtil.getResourceId(this, "id", "blogViewPager")); 
			adapter = new BlogPagerAdapter(this, language, blogCount, themeColor);
			// Keeps every entry's page alive off screen; readIntentExtras caps blogCount at 1000.
			pager.setOffscreenPageLimit(blogCount);
			pager.setAdapter(adapter);
			addPageListener(pager);
			goToPage(blogIndex);
			isPageOk(blogIndex);
		}
		catch (Exception ex)
		{

		}
	}
	
	protected void saveLastBlog(int i)
	{
		try
    {
	    // Stored under lastblog_ plus the language code, so each language tracks its own highest
	    // entry number.
	    LadyUtil.savePref(this, "lastblog_"+language, ""+i);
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
			// requestFeature works only before content is set, which is why onCreate calls this
			// before setContentView. A late call throws and is swallowed.
			win.requestFeature(Window.FEATURE_NO_TITLE);
			win.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch (Throwable ex)
		{
	
		}
	}
	
	protected void addPageListener(ViewPager pager)
	{
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
				isPageOk(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int value) {
				
			}
		});
	}
	
	/**
	 * 
	 * @param title - title of blog entry
	 * @param text - text (maybe html) of blog entry
	 * @param number - number for deeplinking
	 * @param doToast - passed on to the deep link helper
	 */
	public void shareBlog(String title, String text, int number, boolean doToast)
	{
		try
		{
			String LINK_PREFIX = "http://blog-host.example/blog/";
			String DATA_TYPE = "blog";
			// The tag joins the language and the entry number, e.g. en_42 for entry 42 in English.
			String APP_TAG = language+"_"+number;
			BranchUtil.createDeepLink(this, DATA_TYPE, APP_TAG, title, text, LINK_PREFIX, doToast);
		}
		catch (Exception x)
		{
			Log.d("Lanretia Blog", " deeplinkBranch ex="+x);
		}
	}
	
	protected void readIntentExtras()
	{
		try
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				String lang = extras.getString("lang");
				if (lang != null)
				{
					language = lang;
				}
				else
				{
				    // A bundle without lang falls back to the device language. No extras at all
				    // keeps the default en and skips everything below.
				    language = LadyUtil.getLanguageCode();
				}
				LadyUtil.setLocale(this, language);
				TextView tv = (TextView) this.findViewById(LadyUtil.getResourceId(this, "id", "blogtitle"));
				int stringId = LadyUtil.getResourceId(this, "string", "blog");
				String title = getResources().getString(stringId);
				if (title == null)
				{
				    title = "Blog";
				}
				if (tv != null)
				{
				    tv.setText(LadyUtil.toUpperCase(title));
				}
				// get theme
				String theme = extras.getString("theme");
				if (theme != null)
				{
				    // A non-numeric theme throws here, and the outer catch then skips the blog
				    // number and the sanity checks, leaving index 0 and count 1.
				    themeIndex = Integer.parseInt(theme);
				    applyTheme(themeIndex);
				}
				
				// blog number
				String blogNum = extras.getString("blog_num");
				if (blogNum != null)
				{
					blogIndex = Integer.parseInt(blogNum);
					final int lastBlog = getLastBlog();
					// Traced with a saved last entry of 9: a negative request opens entry 9 with
					// 10 pages; a request for 12 saves 12 and makes 13 pages; a request for 4
					// opens entry 4 with 10 pages. With nothing saved, lastBlog is -1, so a
					// negative request yields count 0, which is raised to 1 below.
					if (blogIndex < 0)
					{
						blogIndex = lastBlog;
						blogCount = lastBlog + 1;
					}
					else if (blogIndex > lastBlog)
					{
						saveLastBlog(blogIndex);
						blogCount = blogIndex + 1;
					}
					else
					{
						// 0 <= blogIndex <= lastBlog
						blogCount = lastBlog + 1;
					}
				}
				
				
				
				// sanity checks
				if (blogIndex < 0) blogIndex = 0;
				if (blogCount < 1) blogCount = 1;
				if (blogCount > 1000) blogCount = 1000;
				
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
			View bv = this.findViewById(LadyUtil.getResourceId(this, "id", "blogbuttonbar"));
			String sColor = themeColors[tIndex];
			// Only a nonzero parsed colour is applied and kept in themeColor, which setUpPager
			// later hands to the adapter.
			int color = LadyUtil.parseColorSafe(sColor);
			if (color != 0)
			{
				bv.setBackgroundColor(color);
				themeColor = color;
			}
		}
		catch (Exception x)
		{

		}
	}
	
	protected int getLastBlog()
	{
	    // -1 means no entry has been recorded yet for this language. It is also returned when the
	    // stored value is not a number.
	    int ret = -1;
	    try
	    {
		String sLast = LadyUtil.getPref(this, "lastblog_"+language);
		if (sLast != null)
		{
		    ret = Integer.parseInt(sLast);
		}
	    }
	    catch (Exception x)
	    {
	      
	    }
	    return ret;
	}
	
	protected boolean isPageOk(int pos)
	{
		// Looks up isOK by reflection, so any page object that exposes it works. A missing method,
		// a non-Boolean result or an out-of-range position leaves the default true.
		boolean ret = true;
		try
		{
			// check if current page is ok
			final Object curPage = adapter.blogPages.get(pos);
			// check if page is against rules
			ret = (Boolean) curPage.getClass().getMethod("isOK").invoke(curPage);
		}
		catch (Exception x)
		{
		
		}
		return ret;
	}
	// go to pos, if possible
	protected void goToPage(final int pos)
	{
		try
		{
			if (pos >= 0 && pos < blogCount)
			{
				pager.setCurrentItem(pos);
			}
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

	/*
	 * Previous blog entry
	 */
	public void tapPrev(View v) {
		try
		{
			int curItem = pager.getCurrentItem();
			int pos = curItem - 1;
			if (pos >= 0) 
			{
				goToPage(pos);
			}
		}
		catch (Exception x)
		{
			
		}
    }

	/*
	 * Next blog entry
	 */
	public void tapNext(View v) {
		try
		{
			int curItem = pager.getCurrentItem();
			int pos = curItem + 1;
			// blogcount = last + 1
			if (pos < blogCount) 
			{
				goToPage(pos);
			}
		}
		catch (Exception x)
		{
			
		}
    }
	/*
	 * Share link
	 */
	public void tapShare(View v) {
		try
		{
			int curItem = pager.getCurrentItem();
			// Expects the adapter to hold BlogPage objects. Any other type throws
			// ClassCastException, and the tap then does nothing.
			final BlogPage curPage = (BlogPage) adapter.blogPages.get(curItem);
			// get text elements
			 String title = curPage.getTitle();
			 String text = curPage.getBlogText();
			 int num = curPage.getBlogNumber();
			
			shareBlog(title, text, num, true);
		}
		catch (Exception x)
		{
			
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
	}

	 @Override
	public void onCreate(Bundle savedInstanceState) {
	try
	{
        	super.onCreate(savedInstanceState);
		
	
		int layoutId = LadyUtil.getResourceId(this, "layout", "blogviewpager");
			enableFullScreen(this);
		setContentView(layoutId);
	
			// Must run after setContentView, since it looks up the title and button-bar views. It
			// must also run before setUpPager, which reads the language, count and colour it sets.
			readIntentExtras();
			setUpPager();
	}
	catch (Exception x)
	{
		
	}
	    
	 }

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();

	}
}
