/*
 * Tells a tap from a hold on the next button by timing on the main looper. ACTION_DOWN schedules
 * the seek task, and ACTION_UP cancels it. If the task has not run yet, ACTION_UP also skips to
 * the next track; if it has run, ACTION_UP only stops it.
 */
package fm.wawa.mg.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import fm.wawa.mg.utils.SeekToMode;

/**
 * The next button: a tap plays the next track; a hold seeks the track forward until released.
 * SeekToMode has only EForward. The player screen builds it before it has an activity, so the activity may be null; nothing
 * here needs it.
 */
public class OnSeekToListenerImp implements View.OnTouchListener {

	/** A press longer than this is a hold */
	private static final int HOLD_MS = 500;

	/** While held, the track moves SEEK_STEP_MS every SEEK_EVERY_MS */
	private static final int SEEK_EVERY_MS = 200;

	private static final int SEEK_STEP_MS = 2000;

	private PlayerEngine mPlayerEngine;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set once the seek task has run, so that ACTION_UP knows the press was a hold and must not
	 * also skip.
	 */
	private boolean mSeeking;

	private Runnable mSeekTask = new Runnable() {
		@Override
		public void run() {
			mSeeking = true;
			mPlayerEngine.forward(SEEK_STEP_MS);
			// Reschedules itself, so a 1 s hold runs it at 500, 700 and 900 ms and moves the track
			// 6 s forward.
			mHandler.postDelayed(this, SEEK_EVERY_MS);
		}
	};

	public OnSeekToListenerImp(Activity activity, PlayerEngine playerEngine, SeekToMode seekToMode) {
		mPlayerEngine = playerEngine;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSeeking = false;
			mHandler.postDelayed(mSeekTask, HOLD_MS);
			break;
		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks(mSeekTask);
			if (!mSeeking) {
				mPlayerEngine.next();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture stops any seeking but never skips.
			mHandler.removeCallbacks(mSeekTask);
			break;
		}
		// the button still gets the touch, to show itself pressed
		return false;
	}
}
