/*
 * Checks that each of eight WaStatInterface calls raises the test server's matching request
 * counter by exactly one. It reads every counter before the calls, so counts left by earlier tests
 * do not matter. All counters are checked together inside ServerRule.await, because they may not
 * have changed yet when the calls return.
 */
package fm.wawa.mg.stat;

import static org.junit.Assert.assertTrue;

import fm.wawa.mg.ServerRule;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void theEightCallsAreCountedTheSignedOnesWithTheirSign() {
		String[] names = { "statTrack", "statMagazine", "statShare", "statPlayList", "noticecount_0", "advertcount_0",
				"advertcount_1", "noticecount_1" };
		Map<String, Integer> before = new HashMap<String, Integer>();
		for (String name : names) {
			before.put(name, ServerRule.count(name));
		}
		WaStatInterface.statTrack("101");
		WaStatInterface.statMagazine("5");
		WaStatInterface.countSharedOut("6", "101");
		WaStatInterface.countMeet("3");
		WaStatInterface.statPlayerLeft("4");
		WaStatInterface.statPlayerRight("6");
		WaStatInterface.statADClick("6", "广告");
		WaStatInterface.statNoticeClick("4", "公告");
		assertTrue(ServerRule.await(() -> {
			for (String name : names) {
				// Exact equality: a counter hit twice fails just as surely as one never hit.
				if (ServerRule.count(name) != before.get(name) + 1) {
					return false;
				}
			}
			return true;
		}));
	}
}
