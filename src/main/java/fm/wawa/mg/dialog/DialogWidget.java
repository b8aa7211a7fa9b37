/*
 * Configures its window in the constructor. The no-title feature is requested before
 * setContentView, because Android rejects window features once content has been set.
 */
package fm.wawa.mg.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Untitled dialog at the bottom of the screen, as wide as it, showing the given view.
 */
public class DialogWidget extends Dialog {

	public DialogWidget(Activity context, View contentView) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		getWindow().setGravity(Gravity.BOTTOM);
		// Spans the full screen width, with the height following the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
