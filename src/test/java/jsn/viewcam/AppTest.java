package jsn.viewcam;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;

import unnamed.AppConfig;
import unnamed.FilterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the manifest starts it, against the local content server, and follows the
 * screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppTest.MediaBitmaps.class)
public abstract class AppTest {
	protected ContentServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ContentServer.start();
		AppConfig.jsonDataUrl = server.url("/apps");
		AppConfig.maskListUrl = server.url("/masks");
		// The app keeps these in statics, which outlive one test in the same sandbox.
		Splash.apps.clear();
		Splash.extraApps.clear();
		EditActivity.lightSmallUrls.clear();
		EditActivity.lightBigUrls.clear();
		EditActivity.texturesSmallUrls.clear();
		EditActivity.texturesBigUrls.clear();
		EditActivity.patternsSmallUrls.clear();
		EditActivity.patternsBigUrls.clear();
		AppConfig.sourceBitmap = AppConfig.originalBitmap = AppConfig.filteredBitmap = AppConfig.thumbnailBitmap = null;
		AppConfig.filePath = AppConfig.savedPath = null;
		FilterFragment.reset();
		// The file provider keeps the first test's app folders; each test has new ones.
		Field providerPaths = FileProvider.class.getDeclaredField("sCache");
		providerPaths.setAccessible(true);
		((Map<?, ?>) providerPaths.get(null)).clear();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The manifest's launcher activity, started as the launcher starts it. */
	protected Splash launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("jsn.viewcam");
		Splash splash = (Splash) Robolectric.buildActivity(Splash.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Splash.apps.size() > 0 || !AppConfig.isNetworkAvailable(app);
			}
		});
		return splash;
	}

	/** Opens the screen that the activity started last, which must be of the given class. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(300);
		return activity;
	}

	/** Picks a 600x400 picture, orange with a blue right half, crops it as it comes or with the given buttons, and opens the editor. */
	protected EditActivity openEditor(int... cropButtons) throws Exception {
		Splash splash = launch();
		click(splash, R.id.start);
		Intent pick = shadowOf(splash).getNextStartedActivity();
		File file = new File(app.getExternalFilesDir(null), "picked.png");
		Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(200, 120, 40));
		canvas.clipRect(300, 0, 600, 400);
		canvas.drawColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{file.getPath()}});
		shadowOf(app.getContentResolver()).setCursor(uri, cursor);
		shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Crop_activity crop = next(splash, Crop_activity.class);
		for (int button : cropButtons)
			click(crop, button);
		click(crop, R.id.buttonDone);
		return next(crop, EditActivity.class);
	}

	/** The picture that a share sends, through the chooser where there is one. */
	protected static Uri stream(Intent sent) {
		if (Intent.ACTION_CHOOSER.equals(sent.getAction()))
			sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		return sent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		assertTrue(view.performClick());
		idle(50);
	}

	/** Lets the main looper and the app's own threads run for about that many milliseconds. */
	protected void idle(long millis) {
		for (long t = 0; t < millis; t += 25) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 200 && !condition.call(); i++) {
				idle(25);
				Thread.sleep(20);
			}
			assertTrue("timed out", condition.call());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Decodes the picture at the address, as the platform does, where Robolectric gives a blank one. */
	@Implements(className = "android.provider.MediaStore$Images$Media")
	public static class MediaBitmaps {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
			InputStream in = resolver.openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
	}
}
