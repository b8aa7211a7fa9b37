/*
 * Runs DownloadManager end to end against a local file. Progress must start at 0 and rise strictly
 * to 100. A fresh manager must find the finished job with a byte-equal copy. PlayerEngineImpl,
 * given that manager, must play the copy from disk. Deleting the job must remove both the file and
 * the record. A second test checks the return codes of DownloadMiGuMusic.downFile.
 */
package fm.wawa.mg.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.media.PlayerEngineImpl;
import fm.wawa.mg.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static File source(String name) throws Exception {
		// 100000 bytes from a seed-1 generator give the same content every run and enough length
		// for several progress reports.
		byte[] bytes = new byte[100000];
		new Random(1).nextBytes(bytes);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void downloadIsKeptPlayedAndDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File source = source("song.mp3");
		Track track = new Track();
		track.setId(7);
		track.setName("歌");
		track.setStream(source.toURI().toString());
		PlaylistEntry entry = new PlaylistEntry();
		entry.setTrack(track);
		entry.setAlbum(new Album());

		DownloadManager manager = new DownloadManager(context);
		final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch done = new CountDownLatch(1);
		// The observer may be called away from the test thread, hence the synchronized list and
		// the latch. The latch opens at the first report of 100.
		manager.registerDownloadObserver(dm -> {
			progress.add(dm.getAllDownloads().get(0).getProgress());
			if (progress.get(progress.size() - 1) == 100) done.countDown();
		});
		manager.download(entry);
		// Downloading the same entry twice still leaves one job, as the size check on the
		// restarted manager shows.
		manager.download(entry);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(0, (int) progress.get(0));
		assertTrue(progress.toString(), progress.size() > 3);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		}

		// A new manager has only what was stored to go on, so this checks that the job persists.
		DownloadManager restarted = new DownloadManager(context);
		assertEquals(1, restarted.getAllDownloads().size());
		DownloadJob job = restarted.getAllDownloads().get(0);
		assertEquals("歌", job.getPlaylistEntry().getTrack().getName());
		assertEquals(100, job.getProgress());
		assertTrue(job.getPath().startsWith(FileUtils.SDPath));
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(job.getPath()).toPath()));

		final List<DataSource> played = new ArrayList<DataSource>();
		// Records every data source the player opens, each reported as 10000 ms long.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(10000, 0);
		});
		Playlist playlist = new Playlist();
		playlist.addPlaylistEntry(job.getPlaylistEntry());
		PlayerEngine engine = new PlayerEngineImpl(restarted);
		engine.openPlaylist(playlist);
		engine.play();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine.isPlaying());
		// The engine opened the downloaded file's path, not the source URI the track was given.
		assertEquals(List.of(DataSource.toDataSource(job.getPath())), played);

		restarted.deleteDownload(job);
		assertFalse(new File(job.getPath()).exists());
		assertTrue(new DownloadManager(context).getAllDownloads().isEmpty());
	}

	@Test
	public void downFileAnswersEachCode() throws Exception {
		String url = source("ring.mp3").toURI().toString();
		DownloadMiGuMusic ring = new DownloadMiGuMusic();
		// A first download returns 1 and writes all 100000 bytes under wwMg/. A second call for
		// the same name returns 0. A missing source returns -1 and leaves no file behind.
		assertEquals(1, ring.downFile(url, "铃声.mp3"));
		assertEquals(100000, new File(FileUtils.SDPath + "wwMg/铃声.mp3").length());
		assertEquals(0, ring.downFile(url, "铃声.mp3"));
		assertEquals(-1, ring.downFile(url + ".missing", "无.mp3"));
		assertFalse(new File(FileUtils.SDPath + "wwMg/无.mp3").exists());
	}
}
