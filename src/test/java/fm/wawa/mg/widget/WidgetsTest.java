/*
 * Builds two custom widgets inside a Robolectric activity and drives them as a user would.
 * PayPasswordView is driven by typing into its field and clicking its two buttons.
 * NoScrollViewPager is driven by a hand-made swipe of touch events. swipeLeft reads the pager's
 * width and height, so the pager test first sets it as the content view and runs the main looper
 * to lay it out.
 */
package fm.wawa.mg.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PayPasswordView's buttons and NoScrollViewPager's swipe lock. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void payViewHandsAmountAndCancel() {
		final StringBuilder calls = new StringBuilder();
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Finds the widgets by position. Child 0 of the view is the amount field; child 1 is a
		// group whose child 0 is the sure button and child 1 the cancel button. Moving them in the
		// layout breaks this test.
		ViewGroup view = (ViewGroup) PayPasswordView.getInstance("", activity,
				new PayPasswordView.OnPayListener() {
					public void onSurePay(String moneyStr) {
						calls.append("sure:" + moneyStr + ";");
					}

					public void onCancelPay() {
						calls.append("cancel;");
					}
				}).getView();
		((EditText) view.getChildAt(0)).setText("5");
		ViewGroup buttons = (ViewGroup) view.getChildAt(1);
		buttons.getChildAt(0).performClick();
		buttons.getChildAt(1).performClick();
		// The sure button passes on the typed text 5 as it stands; cancel is then called with
		// nothing.
		assertEquals("sure:5;cancel;", calls.toString());
	}

	@Test
	public void noScrollPagerIgnoresSwipeButMovesOnSetCurrentItem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		NoScrollViewPager pager = new NoScrollViewPager(activity, null);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		activity.setContentView(pager);
		// Runs the pending layout so the pager has a size. With width 0, every x in swipeLeft
		// would be 0 and the swipe would not move.
		shadowOf(Looper.getMainLooper()).idle();
		pager.setNoScroll(true);
		// With the lock on, a swipe leaves the pager on page 0, but setCurrentItem still moves it
		// straight to page 2.
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setNoScroll(false);
		// Returns to page 0 without animation, so the swipe starts from a settled pager. With the
		// lock off, the same swipe moves one page on.
		pager.setCurrentItem(0, false);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Fakes a leftward drag across 80% of the width at half height. It goes down at 90%, makes
	 * eight moves 10% apart at 10 ms each, and comes up at 10% after 90 ms. For a width of 480,
	 * that is down at 432, moves to 384, 336 and on to 48, and up at 48.
	 */
	private void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
					MotionEvent.ACTION_MOVE, from - i * pager.getWidth() * 0.1f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP,
				pager.getWidth() * 0.1f, y, 0));
	}
}
