// The start runner (stands in for the phone): starts the backend and chat server stand-ins, launches the app from its launcher
// intent under Robolectric, follows each screen the app opens, writes a PNG of it to target/screens/ and
// prints the activity on top. -Dxygg.login=username:password logs in on the login screen.
package xygg.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import xygg.backend.Backend;
import xygg.chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int screens;

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// The chat server logs in the backend's users; INIT tells the app where it is.
		int chatPort;
		try (ServerSocket free = new ServerSocket(0)) {
			chatPort = free.getLocalPort();
		}
		ChatServer chat = ChatServer.start(chatPort, backend::checkPassword);
		System.setProperty("xygg.chatHost", "127.0.0.1");
		System.setProperty("xygg.chatPort", String.valueOf(chatPort));
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launcher, 0);
			launcher.setClassName(RuntimeEnvironment.getApplication(),
					found.isEmpty() ? "com.welvatro.hm_xygg.activity.InitActivity" : found.get(0).activityInfo.name);
			Activity top = open(launcher);
			String login = System.getProperty("xygg.login");
			for (Intent next; (next = waitForNext()) != null;) {
				top = open(next);
				if (login != null && top.getClass().getSimpleName().equals("LoginActivity")) {
					int id = top.getResources().getIdentifier("username", "id", top.getPackageName());
					((EditText) top.findViewById(id)).setText(login.split(":")[0]);
					id = top.getResources().getIdentifier("password", "id", top.getPackageName());
					((EditText) top.findViewById(id)).setText(login.split(":")[1]);
					top.findViewById(top.getResources().getIdentifier("login", "id", top.getPackageName())).performClick();
					login = null;
				}
			}
			System.out.println("Activity on top: " + top.getClass().getName());
		} finally {
			chat.stop();
			backend.stop();
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle(1500);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++screens, type.getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + type.getName() + " -> " + file);
		return activity;
	}

	/** The next activity the app starts within a few seconds, or null when it stays on its screen. */
	private Intent waitForNext() {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				return next;
			settle(50);
		}
		return null;
	}

	private void settle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
