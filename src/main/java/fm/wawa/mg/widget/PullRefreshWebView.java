/*
 * Subclasses the library's pull-to-refresh web view and adds nothing beyond the two constructors,
 * one for XML inflation and one for code.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class PullRefreshWebView extends PullToRefreshWebView {

	public PullRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRefreshWebView(Context context) {
		super(context);
	}

}
