/*
 * Runs one of five property animations on a view, chosen by an action code: 1 spins it 360 degrees
 * about its Y axis, 2 scales it in from zero, 3 scales it out to zero, 4 fades it in and makes it
 * visible, and 5 fades it out and then hides it with GONE.
 */
package net.ixroro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimationHelper {
	
	protected static int zoomInAnim = R.anim.zoomin;
	protected static int fadeOutAnim = R.anim.fadeout;
	
	protected static void animateView(final View view, final int action, final int mSeconds) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				ViewPropertyAnimator animator = view.animate(); 
				// A duration of 0 means 600 ms, and on devices below API level 12 the method does
				// nothing at all.
				animator.setDuration(mSeconds == 0 ? 600 : mSeconds);
				// The view's animator keeps its listener: an earlier fade-out's is dropped here.
				animator.setListener(null);
				switch (action) {
					case 1:
						animator.rotationYBy(360); 
						break;
					case 2:
						view.setScaleX(0);
						view.setScaleY(0);
						animator.scaleX(1).scaleY(1); 
						break;
					case 3:
						view.setScaleX(1);
						view.setScaleY(1);
						animator.scaleX(0).scaleY(0); 
						break;
					case 4:
						view.setAlpha(0);
						view.setVisibility(View.VISIBLE);
						animator.alpha(1); 
						break;
					case 5:
						view.setAlpha(1);
						animator.alpha(0); 
						animator.setListener(new AnimatorListenerAdapter() { 
							  @Override 
							  public void onAnimationEnd(Animator animation) { 
								 view.setVisibility(View.GONE); 
							  } 
						}); 
						break;
				}
			}
		} catch (Exception e) {};
	}
}
