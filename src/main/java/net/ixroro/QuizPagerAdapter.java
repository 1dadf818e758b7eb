/*
 * Feeds a ViewPager five fixed QuizPage views, all built once in the constructor for one language
 * and indexed 0 to 4. instantiateItem attaches the prebuilt view for a position and returns that
 * view as the page key, so isViewFromObject matches by identity. destroyItem only detaches it, and
 * the list keeps it for reuse. Saving and restoring state do nothing.
 */
package net.ixroro;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class QuizPagerAdapter extends PagerAdapter {

	protected ArrayList<LinearLayout> pages = null;
	
	
	// constructor
	public QuizPagerAdapter(Context context, String lang) 
	{
		try
		{
			// create the pages
		 	pages = new ArrayList<LinearLayout>();
		 	
		 	// create the quiz pages
		 	pages.add(new QuizPage(context, lang, 0));
		 	pages.add(new QuizPage(context, lang, 1));
		 	pages.add(new QuizPage(context, lang, 2));
		 	pages.add(new QuizPage(context, lang, 3));
		 	pages.add(new QuizPage(context, lang, 4));
		}
		catch (Exception ex) {}
	}

	
	// get count of pages
	@Override
	public int getCount() {
		// pages is assigned before any QuizPage is built, so if one constructor throws, the count
		// covers only the pages added before it.
		return pages.size();
	}
	
	// initialize page
	@Override
	public Object instantiateItem(View container, int position) {
		// get the page based on the position
		View view = pages.get(position);
	    ((ViewPager) container).addView(view);
	    return view;
	}

	// remove page
	@Override
	public void destroyItem(View container, int position, Object view) {
	    ((ViewPager) container).removeView((LinearLayout) view);	    
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void finishUpdate(View container) {}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
	@Override
    public Parcelable saveState() { return null; }
	@Override
    public void startUpdate(View container) {}    
	
}
