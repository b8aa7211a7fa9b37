/*
 * Builds a single centred text view in code rather than from a layout. The version name is read
 * through CurrentVersion each time the screen is created.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.update.CurrentVersion;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	public static void launch(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = new TextView(this);
		about.setGravity(Gravity.CENTER);
		// The app name and the version name are joined on two lines.
		about.setText(getString(R.string.app_name) + "\n版本 " + CurrentVersion.getVerName(this));
		setContentView(about);
	}
}
