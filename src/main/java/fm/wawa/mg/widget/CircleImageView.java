/*
 * Adds nothing to CircularImage; only the attribute-set constructor is declared, which layout
 * inflation uses.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image of the reward and share cards; drawn like CircularImage.
 */
public class CircleImageView extends CircularImage {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
