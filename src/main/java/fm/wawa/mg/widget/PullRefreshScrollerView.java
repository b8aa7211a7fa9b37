/*
 * Subclasses the library's pull-to-refresh scroll view and adds nothing beyond the two
 * constructors, one for XML inflation and one for code.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PullRefreshScrollerView extends PullToRefreshScrollView {

	public PullRefreshScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRefreshScrollerView(Context context) {
		super(context);
	}

}
