package com.welvatro.hm_xygg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.welvatro.hm_xygg.activity.InitActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xygg.backend.Backend;

/**
 * Runs the app's screens against a fresh backend stand-in, reached through Java's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Restarts the backend stand-in on the seed with one text in it replaced. */
	protected void reseed(String text, String replacement) throws Exception {
		backend.stop();
		String json = Files.readString(Paths.get("stubs/backend/seed.json"));
		assertTrue(json.contains(text));
		Path seed = Files.createTempFile("seed", ".json");
		seed.toFile().deleteOnExit();
		Files.writeString(seed, json.replace(text, replacement));
		System.setProperty("xygg.seed", seed.toString());
		backend = Backend.start(0);
		System.clearProperty("xygg.seed");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the app starts, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitUntil("an activity start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		if (!expected.getName().equals(started[0].getComponent().getClassName()))
			fail("expected " + expected.getName() + " but " + started[0].getComponent().getClassName() + " was started");
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** Starts the app from its launcher as a phone does. */
	protected InitActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), InitActivity.class.getName());
		return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
	}

	/** Saves an account as a former login would have. */
	protected void saveAccount(String username, String password) {
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", username);
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "password", password);
	}

	/** Sends one request to the backend stand-in, as another device would, and returns its reply. */
	protected String post(String endpoint, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.campus-service.example/index.php/webservice/index/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Logs in as another device would and returns its token. */
	protected String token(String username) throws Exception {
		return new org.json.JSONObject(post("client_login", "username=" + username + "&password=123456"))
				.getJSONArray("infor").getJSONObject(0).getString("token");
	}

	/** Logs in from the launcher with the given account saved, and returns the main tabs. */
	protected com.welvatro.hm_xygg.activity.TabActivity loginAs(String username) {
		saveAccount(username, "123456");
		launch();
		next(com.welvatro.hm_xygg.activity.AdvertisementActivity.class);
		return next(com.welvatro.hm_xygg.activity.TabActivity.class);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** The gallery: the row of a picked image gives its file (MediaStore DATA), here the path of the content Uri. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
