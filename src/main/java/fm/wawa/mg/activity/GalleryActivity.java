/*
 * The picture address travels in the intent under the key "url". launch writes it and onCreate
 * reads it, so the key must match on both sides.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import fm.wawa.mg.utils.Util;

/**
 * Shows one picture enlarged; a tap closes it.
 */
public class GalleryActivity extends BaseActivity {

	public static void launch(Context context, String pictureUrl) {
		Intent intent = new Intent(context, GalleryActivity.class);
		intent.putExtra("url", pictureUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView picture = new ImageView(this);
		// FIT_CENTER scales the whole picture to fit the screen and keeps its aspect ratio.
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Util.displayImage(picture, getIntent().getStringExtra("url"));
		// The activity itself is the listener, so a tap anywhere on the picture reaches onClick
		// and finishes the screen.
		picture.setOnClickListener(this);
		setContentView(picture);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
