/*
 * Checks the editor's save and back buttons. Saving writes a JPEG into the app's folder on
 * external storage and opens the share screen with its path; going back needs a confirming dialog
 * before the start screen returns.
 */
package jsn.viewcam;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveAndBackTest extends AppTest {
	@Test
	public void saveWritesJpegInAppFolderAndOpensShare() throws Exception {
		final EditActivity edit = openEditor();
		click(edit, R.id.save_button);
		// Saving does not start the share screen at once, so the test polls until it has been
		// started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(edit).peekNextStartedActivity() != null;
			}
		});
		Share_activity share = next(edit, Share_activity.class);
		File saved = new File(AppConfig.filePath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), AppConfig.appName), saved.getParentFile());
		assertTrue(saved.getName().endsWith(".jpg"));
		FileInputStream in = new FileInputStream(saved);
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(edit.findViewById(R.id.image_layout).getWidth(), picture.getWidth());
		int left = picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 4);
		int right = picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 4);
		// The bounds are loose because JPEG is lossy: the left quarter must stay mostly red and
		// the right mostly blue.
		assertTrue(Color.red(left) > 150 && Color.blue(left) < 100);
		assertTrue(Color.blue(right) > 150 && Color.red(right) < 100);
		assertEquals(saved.getPath(), ((TextView) share.findViewById(R.id.text_path)).getText().toString());
		click(share, R.id.img_more);
		// The share intent carries the saved file as its stream URI.
		assertEquals(Uri.fromFile(saved), stream(shadowOf(share).getNextStartedActivity()));
	}

	@Test
	public void editorBackAsksFirstThenReturnsToStart() throws Exception {
		EditActivity edit = openEditor();
		// The first back press shows no dialog; only the second one asks.
		click(edit, R.id.back_button);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(edit, R.id.back_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// Confirming leaves the editor and returns to Splash.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		next(edit, Splash.class);
	}
}
