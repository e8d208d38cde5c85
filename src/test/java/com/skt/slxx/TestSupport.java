package com.skt.slxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.videoShow.VideoFragmentGridHasSlide;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.StubServer;

/**
 * The host's part for tests and the start runner: the stub server on this machine (the JVM proxy
 * setting of the pom points the app's URLs at it) and the main looper.
 */
public final class TestSupport {
	private static StubServer server;

	private TestSupport() {
	}

	/** Starts stubs/server once per JVM on the port the pom's proxy setting names. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			int port = Integer.parseInt(System.getProperty("server.port", "18780"));
			File data = new File(System.getProperty("server.data", "stubs/server/data"));
			server = StubServer.start(port, data);
		}
		return server;
	}

	/**
	 * Calls one of the server's test hooks directly (e.g. "/admin/reset",
	 * "/admin/lastCode?mobileNum=13812345678") and returns its reply.
	 */
	public static String admin(String pathAndQuery) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server().getPort() + pathAndQuery);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Waits up to the given time for the activity that from starts, checks it is a cls, and returns
	 * its intent.
	 */
	public static Intent nextIntent(Activity from, Class<?> cls, long millis) {
		Intent[] started = new Intent[1];
		Assert.assertTrue(idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis));
		Assert.assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** As nextIntent, and sets the activity up. */
	public static <T extends Activity> T next(Activity from, Class<T> cls, long millis) {
		return Robolectric.buildActivity(cls, nextIntent(from, cls, millis)).setup().get();
	}

	/**
	 * Runs the main looper (its clock moving with real time) until the condition holds or the time
	 * is up; returns the condition.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Stops the home page's timers in every MainActivity a test left resumed (its fragment's
	 * onPause cancels them); left running, they post into the next test.
	 */
	public static void stopHomeTimers() {
		for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			if (activity instanceof MainActivity) {
				VideoFragmentGridHasSlide home = ((MainActivity) activity).homeFragment;
				if (home != null && home.isResumed()) {
					home.onPause();
				}
			}
		}
	}

	/** The phone's contacts: each row a name, a number and a contact id. */
	public static void contacts(final Object[]... rows) {
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor m = new MatrixCursor(p);
				for (Object[] row : rows)
					m.addRow(row);
				return m;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/** Collects the texts of the text views that are shown. */
	public static void shownTexts(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				shownTexts(group.getChildAt(i), out);
			}
		}
	}
}
