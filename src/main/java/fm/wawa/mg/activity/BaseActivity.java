/*
 * Base for the app's screens. Each one joins the application's activity list on create and leaves
 * it on destroy. Page statistics start on resume and end on pause. onClick and onBack do nothing
 * unless a subclass overrides them.
 */
package fm.wawa.mg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import fm.wawa.mg.MgApplication;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MgApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
	}

	public void onResume() {
		super.onResume();
		MiStatInterface.recordPageStart(this, "");
	}

	public void onPause() {
		super.onPause();
		MiStatInterface.recordPageEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MgApplication.getInstance().removeActivity(this);
	}

	public void onBack(View v) {

	}
}
