/*
 * Serves a fixed list of BlogPage views to a ViewPager. The constructor builds one page per index
 * from 0 to itemCount - 1 and passes each the last index so it can hide its arrows. The pager adds
 * and removes these same instances as it scrolls, so each page keeps its loaded state. No pager
 * state is saved or restored.
 */
package net.ixroro;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BlogPagerAdapter extends PagerAdapter {
    protected ArrayList<LinearLayout> blogPages;

    public BlogPagerAdapter(Context context, String lang, int itemCount, int titleColor) {
        try {
            blogPages = new ArrayList<LinearLayout>();
            int n = itemCount;
            for (int i = 0; i < n; i++) {
                // Every page gets n - 1 as lastDay. For example, itemCount 7 gives pages 0 to 6
                // with lastDay 6.
                BlogPage item = new BlogPage(context, lang, i, n - 1, titleColor);
                blogPages.add(item);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        int count = blogPages.size();
        return count;
    }

    @Override
    public Object instantiateItem(View parent, int position) {
        // The page view itself serves as the pager's key object, which isViewFromObject checks by
        // identity.
        View view = blogPages.get(position);
        ((ViewPager) parent).addView(view);
        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View parent) {
    }

    @Override
    public void destroyItem(View parent, int position, Object object) {
        ((ViewPager) parent).removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void finishUpdate(View parent) {
    }
}
