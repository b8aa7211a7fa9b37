/*
 * Adds nothing to the library's PullToRefreshListView; only the attribute-set constructor is
 * declared, for inflation from layouts.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list of the content directory and the downloads dialog.
 */
public class RefreshListView extends PullToRefreshListView {

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
