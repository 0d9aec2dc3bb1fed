/*
 * Runs the start screen's gallery pick into the crop screen and on to the editor, using generated
 * pictures with a red top-left quarter on blue so that rotation shows in pixel colours.
 * pickAndOpenCrop feeds a picked gallery image back to Splash and returns the crop activity. done
 * presses Done and decodes the crop written to the cache file 'cropped'. Results are checked as
 * sizes of that file and of AppConfig.sourceBitmap, which the tests expect scaled into a 720x1280
 * screen.
 */
package jsn.viewcam;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickAndCropTest extends AppTest {
	/** A picture with a red top-left quarter on blue. */
	static Bitmap picture(int w, int h) {
		// ARGB_8888 stores the drawn colours as given, so later getPixel checks can compare with
		// Color.RED and Color.BLUE.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// The red rectangle covers x 0..w/2 and y 0..h/2; for 400x300 that is 200x150.
		new Canvas(b).drawRect(0, 0, w / 2, h / 2, red);
		return b;
	}

	/**
	 * Used by picture(); the static block sets its colour when the class initialises, before any
	 * test can call that method.
	 */
	private static final Paint red = new Paint();
	static {
		red.setColor(Color.RED);
	}

	/** Adds the picture to the gallery, whose DATA column names the file it is written to. */
	static Uri galleryUri(Activity activity, Bitmap picture) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "p.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = activity.getContentResolver().openOutputStream(uri);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return uri;
	}

	private Crop_activity pickAndOpenCrop(Splash splash, int w, int h) throws Exception {
		click(splash, R.id.start);
		Intent pick = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(splash).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(galleryUri(splash, picture(w, h))));
		// The picked image reaches AppConfig.sourceBitmap at its full size, before any cropping.
		assertEquals(w, AppConfig.sourceBitmap.getWidth());
		assertEquals(h, AppConfig.sourceBitmap.getHeight());
		return next(splash, Crop_activity.class);
	}

	private Bitmap done(Crop_activity crop) {
		click(crop, R.id.buttonDone);
		Intent edit = shadowOf(crop).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(crop.isFinishing());
		// The crop is read back from the cache file; the editor start and the crop screen
		// finishing are asserted first.
		return BitmapFactory.decodeFile(new File(crop.getCacheDir(), "cropped").getPath());
	}

	@Test
	public void picksAPhotoCropsItAndOpensItInTheEditor() throws Exception {
		Crop_activity crop = pickAndOpenCrop(launch(), 400, 300);
		click(crop, R.id.buttonRotateRight);
		click(crop, R.id.button4_3);
		Bitmap cropped = done(crop);
		// Rotated right, 400x300 becomes 300x400; a 4:3 frame at full width is 300 by 300*3/4 =
		// 225.
		assertEquals(300, cropped.getWidth());
		assertEquals(225, cropped.getHeight());
		// Rotated right: the red quarter is now top right.
		assertEquals(Color.RED, cropped.getPixel(280, 60));
		assertEquals(Color.BLUE, cropped.getPixel(20, 60));
		// Smaller than the 720x1280 screen: scaled to its width.
		assertEquals(720, AppConfig.sourceBitmap.getWidth());
		// 540 is 225 scaled by 720/300 = 2.4.
		assertEquals(540, AppConfig.sourceBitmap.getHeight());
		assertEquals(720f, AppConfig.previewWidth, 0.01);
		assertEquals(540f, AppConfig.previewHeight, 0.01);
	}

	@Test
	public void eachCropModeButtonKeepsItsRatioAndRotateLeftTurnsBack() throws Exception {
		Crop_activity crop = pickAndOpenCrop(launch(), 400, 300);
		// Starts square.
		assertEquals(300, done(crop).getWidth());
		// Expected sizes for the 400x300 picture: 3:4 gives 300*3/4 = 225 wide at full height,
		// 16:9 gives 400*9/16 = 225 high at full width, and fit, 4:3 and free keep the whole
		// picture.
		int[][] modes = { { R.id.buttonFitImage, 400, 300 }, { R.id.button1_1, 300, 300 },
				{ R.id.button3_4, 225, 300 }, { R.id.button4_3, 400, 300 },
				{ R.id.button16_9, 400, 225 }, { R.id.buttonCustom, 400, 285 },
				{ R.id.buttonFree, 400, 300 }, { R.id.buttonCircle, 300, 300 } };
		for (int[] mode : modes) {
			click(crop, mode[0]);
			// The same crop activity is reused for every mode after Done, and each result
			// overwrites the cropped file.
			Bitmap cropped = done(crop);
			assertEquals(mode[1], cropped.getWidth());
			assertEquals(mode[2], cropped.getHeight());
		}
		click(crop, R.id.buttonFitImage);
		click(crop, R.id.buttonRotateLeft);
		Bitmap left = done(crop);
		// Rotated left, the 400x300 picture becomes 300x400.
		assertEquals(300, left.getWidth());
		// Rotated left: the red quarter is now bottom left.
		assertEquals(Color.RED, left.getPixel(20, 380));
		assertEquals(Color.BLUE, left.getPixel(20, 20));
	}

	@Test
	public void cropScalesWideAndTallPicturesIntoTheScreen() throws Exception {
		Splash splash = launch();
		Crop_activity crop = pickAndOpenCrop(splash, 1000, 750);
		// Fit keeps the whole picture, so scaling alone decides the sizes.
		click(crop, R.id.buttonFitImage);
		done(crop);
		// 1000x750 is wider than the screen's ratio, so it is fitted to 720 wide: 750*720/1000 =
		// 540.
		assertEquals(720, AppConfig.sourceBitmap.getWidth());
		assertEquals(540, AppConfig.sourceBitmap.getHeight());
		crop = pickAndOpenCrop(splash, 450, 1600);
		click(crop, R.id.buttonFitImage);
		done(crop);
		// 450x1600 is taller than the screen's ratio, so it is fitted to 1280 high: 450*1280/1600
		// = 360.
		assertEquals(360, AppConfig.sourceBitmap.getWidth());
		assertEquals(1280, AppConfig.sourceBitmap.getHeight());
		crop = pickAndOpenCrop(splash, 100, 100);
		// Backing out of crop finishes it and clears the source bitmap.
		crop.onBackPressed();
		assertTrue(crop.isFinishing());
		assertNull(AppConfig.sourceBitmap);
	}

	@Test
	public void startAsksForStorageFirstAndAnswersThePermissionResult() {
		Splash splash = launch();
		// With the read permission denied, tapping start requests the permission instead of
		// opening the picker, and that request is the only activity started.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(splash, R.id.start);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
				shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 1 is the code the results below are delivered with.
		assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
		String[] read = { Manifest.permission.READ_EXTERNAL_STORAGE };
		// An empty result array shows no toast; a denied result and a granted result each show
		// their own.
		splash.onRequestPermissionsResult(1, read, new int[0]);
		assertNull(ShadowToast.getLatestToast());
		splash.onRequestPermissionsResult(1, read, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
		splash.onRequestPermissionsResult(1, read, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(splash, R.id.start);
		assertEquals(Intent.ACTION_PICK, shadowOf(splash).getNextStartedActivity().getAction());
		// My creations also needs the permission: while it is denied, tapping it starts nothing,
		// not even a request.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(splash, R.id.mycreation);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void anUnresolvedPickShowsAnErrorAndACancelOpensNothing() {
		Splash splash = launch();
		click(splash, R.id.start);
		Intent pick = shadowOf(splash).getNextStartedActivity();
		// A cancelled pick returns quietly.
		shadowOf(splash).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
		click(splash, R.id.start);
		pick = shadowOf(splash).getNextStartedActivity();
		shadowOf(splash).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
