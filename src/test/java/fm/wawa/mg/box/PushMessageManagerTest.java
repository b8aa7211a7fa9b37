/*
 * Checks that the PushMessageManager singleton keeps its messages across saveData and load.
 * Message and share flags are cleared in memory, restored from storage, then cleared separately.
 */
package fm.wawa.mg.box;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.wawa.mg.beam.PushMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

	@Test
	public void messagesSurviveSaveAndLoad() throws Exception {
		PushMessageManager manager = PushMessageManager.getInstance();
		manager.add(new PushMsg(0, 0, "1", null));
		manager.add(new PushMsg(5, 1, "2", "http://music.example/share"));
		// Adding these two messages raises both the new-message and new-share flags.
		assertTrue(manager.hasNewMessage() && manager.hasNewShare() && !manager.hasFocus());
		manager.saveData();
		manager.cleanMessage();
		manager.cleanShare();
		assertFalse(manager.hasNew());
		manager.load();
		assertTrue(manager.hasNewMessage() && manager.hasNewShare());
		// cleanNotice clears the message flag but leaves the share flag set.
		manager.cleanNotice();
		assertTrue(!manager.hasNewMessage() && manager.hasNewShare());
	}
}
