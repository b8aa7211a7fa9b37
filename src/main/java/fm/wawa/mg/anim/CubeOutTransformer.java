/*
 * Places the pivot on a page's right edge when it lies left of centre, on its left edge otherwise,
 * and at half its height.
 */
package fm.wawa.mg.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change as a turning cube: each page rotates about its edge shared with the next page.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		view.setPivotX(position < 0 ? view.getWidth() : 0);
		view.setPivotY(view.getHeight() * 0.5f);
		// Turns 90 degrees per page of offset; position -0.5 gives -45 degrees.
		view.setRotationY(90f * position);
	}
}
