/*
 * Clips the ImageView's drawing to the largest circle centred in the view. The clip path is
 * rebuilt on every draw, so size changes apply at once.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片只画在视图中央的圆内
 */
public class CircularImage extends ImageView {

	private Path mPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// The clip must be set before super.onDraw draws the image. For example, a 100×60 view
		// gets a circle centred at (50, 30) with radius 30.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
