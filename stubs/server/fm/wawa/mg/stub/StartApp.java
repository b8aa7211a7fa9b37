// The start command's runner (not a test): runs the launcher under Robolectric, the device here,
// against the content server stand-in, and prints what the main screen shows.
package fm.wawa.mg.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.activity.MainActivity;
import fm.wawa.mg.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws InterruptedException {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		TextView counter = main.findViewById(R.id.tvNum);
		for (int i = 0; i < 200 && counter.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("标题: " + ((TextView) main.findViewById(R.id.headTitleText)).getText());
		System.out.println("乐文: " + counter.getText());
		System.out.println("文章页: " + shadowOf(findWebView(main.findViewById(R.id.viewPager))).getLastLoadedUrl());
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView && String.valueOf(((WebView) view).getUrl()).contains("yuyin_musician.html")) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
