/*
 * Starts the local content server, points the app's list and mask addresses at it, and launches
 * the manifest's launcher activity under Robolectric. It then lets the main looper and the
 * background threads run for about four seconds. After that it draws the window's decor view into
 * a bitmap and saves it as a PNG.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -Pstart test): runs the app from the manifest's launcher activity, with
 * the content servers on this machine, and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start();
		// These are set before launch so that the first screen's fetches already go to the local
		// server.
		AppConfig.jsonDataUrl = server.url("/apps");
		AppConfig.maskListUrl = server.url("/masks");

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("jsn.viewcam");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity through create, start and resume and makes it visible, so it is
		// laid out and can be drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// Lets the list fetch and the icon loads finish on their own threads.
		for (int i = 0; i < 40; i++) {
			// Each pass advances the paused main looper by 100 ms and sleeps 100 ms for the real
			// threads; 40 passes give 4 s of each.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File("target/start-screen.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Start screen written to " + out.getAbsolutePath());
		server.stop();
	}
}
