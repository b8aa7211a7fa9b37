/*
 * Draws a light-gray full ring, then a red arc over it that starts at the top and runs clockwise
 * for mProgress / mMax of 360 degrees. Both setters redraw through postInvalidate, so they may be
 * called off the UI thread.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上用红色圆弧画出 mProgress / mMax
 */
public class RoundProgressBar extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// The 3 dp stroke is converted to pixels, for example 6 px at density 2.
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		// Insetting by half the stroke keeps the ring inside the view: a 100 px view with a 6 px
		// stroke draws on the oval from 3 to 97.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFFE53935);
		// Progress 25 of 100 sweeps 90 degrees; an mMax of 0 sweeps nothing instead of dividing by
		// zero.
		canvas.drawArc(mOval, -90, mMax > 0 ? 360f * mProgress / mMax : 0, false, mPaint);
	}
}
