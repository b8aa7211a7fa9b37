/*
 * Builds a focusable popup that shows one image resource, sized to wrap it, over an opaque white
 * background; callers still have to show it.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class Tips extends PopupWindow{
	
	public Tips(Context context,int rid) {
		super(context);
		ImageView view=new ImageView(context);
		view.setImageResource(rid);
		setContentView(view);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		setBackgroundDrawable(dw);
	}

}
