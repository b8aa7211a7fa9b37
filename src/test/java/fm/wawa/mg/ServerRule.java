/*
 * A JUnit rule and static helpers around the content server: they start it once, stop it, read its
 * statistic counters, and poll conditions while running the main looper. Every call is a plain
 * HTTP GET to port 9090. read gives null on any failure, and stop treats that null as the sign
 * that the server is down.
 */
package fm.wawa.mg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fm.wawa.mg.stub.ContentServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The stand-in content server (stubs/server) for tests: one per JVM on port 9090, started by
 * {@code @Rule public ServerRule server = new ServerRule();} or {@link #start()}.
 */
public class ServerRule extends ExternalResource {

	private static final String URL = "http://api.example:9090";

	@Override
	protected void before() {
		start();
	}

	/** Starts the server unless one already serves the port (another test sandbox or a process). */
	public static void start() {
		try {
			// The data file path is relative to the working directory the tests run in.
			ContentServer.start(9090, new File("stubs/server/data.json"));
		} catch (BindException e) {
			// already served
		} catch (IOException e) {
			// Any other I/O failure is rethrown unchecked, which fails the test that needed the
			// server.
			throw new IllegalStateException(e);
		}
	}

	/** Stops the server, whoever started it, and waits until the port is closed. */
	public static void stop() {
		read("/stop");
		// Polls up to 100 times at 50 ms intervals (5 s) until a request fails, meaning the port
		// refuses connections.
		for (int i = 0; i < 100 && read("/app/api.php/statics/counts") != null; i++) {
			sleep(50);
		}
	}

	/** How often the server counted a statistic: statTrack, statMagazine, statShare, statPlayList,
	 * noticecount_0 / _1 or advertcount_0 / _1 (views / clicks). */
	public static int count(String name) {
		JsonObject counts = JsonParser.parseString(read("/app/api.php/statics/counts")).getAsJsonObject();
		// A name the server never counted reads as 0.
		return counts.has(name) ? counts.get(name).getAsInt() : 0;
	}

	/** Runs the main looper until done is true, for at most 20 s; says whether it came true. */
	public static boolean await(BooleanSupplier done) {
		// 400 rounds of 50 ms make the 20 s limit. Idling after each sleep runs callbacks that
		// HTTP threads posted to the main looper, which is what lets the condition change.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more, so one met during the last round still counts.
		return done.getAsBoolean();
	}

	/** The answer to a GET of the path, or null when the server is down. */
	private static String read(String path) {
		// try-with-resources closes the stream whether or not the read succeeds.
		try (InputStream in = new URL(URL + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared, so callers still
			// see it.
			Thread.currentThread().interrupt();
		}
	}
}
