/*
 * A FrameLayout that only adds the constructor the layout inflater calls with XML attributes.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MyFrameLayout extends FrameLayout {
	
	private ImageView mImageView;
	
	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
