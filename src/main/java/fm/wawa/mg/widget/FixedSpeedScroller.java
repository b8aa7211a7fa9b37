/*
 * A Scroller whose five-argument startScroll always uses mDuration, which is 250 ms unless
 * setmDuration changed it. A change applies from the next scroll on and does not alter a scroll
 * already running.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ignores the asked duration and scrolls every time in mDuration milliseconds.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
