/*
 * Drives a cold start from SplashActivity into MainActivity against the server that ServerRule
 * provides. The splash must either start its next activity or finish. Before that it must have
 * cached the app config under key "1003". The intent it started is then used to build
 * MainActivity, whose title and article counter are checked.
 */
package fm.wawa.mg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.ServerRule;
import fm.wawa.mg.utils.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void startReachesMainWithConfigAndArticles() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash works off the main thread, so the condition is polled. Either outcome counts,
		// and the cache check below decides whether the start succeeded.
		assertTrue(ServerRule.await(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing()));
		assertNotNull(ACache.get(splash, "appconfig").getAsJSONObject("1003"));
		// This reads the intent the splash started, so MainActivity is built exactly as the splash
		// asked.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		TextView title = main.findViewById(R.id.headTitleText);
		assertEquals("乐文", title.getText().toString());
		TextView counter = main.findViewById(R.id.tvNum);
		// The counter only fills in after the article list arrives from the server, so it is
		// polled rather than read once after setup.
		assertTrue(ServerRule.await(() -> "12/12".equals(counter.getText().toString())));
		main.finish(); // frees the static page fragments for the next MainActivity
		controller.pause().stop().destroy();
	}
}
