/*
 * A ScrollView with no behavior of its own; only the attribute-set constructor is declared, so
 * code that builds it must pass one.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the album and playlist pages; the XML constructor passes straight through.
 */
public class BoundScollerView extends ScrollView {

	public BoundScollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
