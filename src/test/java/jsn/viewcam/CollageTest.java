/*
 * Tests the collage flow from the start screen: choosing a template, filling frames from the
 * gallery and the camera, the frame menus, the margin slider, and the rendered result handed to
 * the editor. The shoot helper drives CaptureActivity by writing a JPEG with a chosen EXIF
 * orientation through the address in the camera request, as a camera would. The held helper reads
 * what the capture left in ImageHolder.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.apperto.piclabapp.ui.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppConfig;
import unnamed.ImageHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollageTest extends AppTest {
	@Before
	public void clearCapture() {
		// ImageHolder outlives a single test, so without this a photo held by an earlier test
		// would be placed here.
		ImageHolder.getInstance().getBitmapCache().putBitmap("main_image", null);
	}

	/** From the start screen through the template list to the frames of template i. */
	private AddPhotosActivity openTemplate(int i) {
		Splash splash = launch();
		click(splash, R.id.mycreation);
		PickACollageActivity pick = next(splash, PickACollageActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.grid_view);
		// The template list shows all 14 templates, each drawn as a CollageView with one child per
		// cell.
		assertEquals(14, grid.getChildCount());
		for (int t = 0; t < 14; t++)
			assertEquals(PickACollageActivity.collages[t].getCells().length,
					((CollageView) grid.getChildAt(t)).getChildCount());
		assertTrue(grid.performItemClick(grid.getChildAt(i), i, i));
		AddPhotosActivity add = next(pick, AddPhotosActivity.class);
		assertEquals(PickACollageActivity.collages[i].getCells().length, collage(add).getChildCount());
		return add;
	}

	private static CollageView collage(Activity add) {
		return (CollageView) add.findViewById(R.id.collage_view);
	}

	private static FrameLayout frame(Activity add, int i) {
		return (FrameLayout) collage(add).getChildAt(i);
	}

	/** Opens frame i's menu and taps its button; returns the menu's kind (1 empty, 2 filled). */
	private int menu(Activity add, int i, int button) {
		frame(add, i).performClick();
		// An open menu is the frame's child with id 0, and its tag gives the menu's kind.
		View menu = frame(add, i).findViewById(0);
		int kind = (Integer) menu.getTag();
		menu.findViewById(button).performClick();
		idle(50);
		// Any button closes the menu.
		assertNull(frame(add, i).findViewById(0));
		return kind;
	}

	private static ImageView image(Activity add, int i) {
		return (ImageView) frame(add, i).findViewWithTag("image");
	}

	private static Uri fileUri(Bitmap picture) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "pick.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Runs the capture screen; the camera writes the photo (if any) with that EXIF orientation and answers. */
	private static CaptureActivity shoot(Intent intent, int result, Bitmap photo, int orientation, Intent data)
			throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		Intent camera = shadowOf(capture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		if (photo != null) {
			File shot = File.createTempFile("shot", ".jpg");
			FileOutputStream out = new FileOutputStream(shot);
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			ExifInterface exif = new ExifInterface(shot.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
			exif.saveAttributes();
			// Writes through the provider address that the capture screen passed, as the camera
			// app would.
			OutputStream camOut = capture.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			camOut.write(java.nio.file.Files.readAllBytes(shot.toPath()));
			camOut.close();
		}
		shadowOf(capture).receiveResult(camera, result, data);
		// CaptureActivity finishes on every result, whether or not it holds a photo.
		assertTrue(capture.isFinishing());
		return capture;
	}

	private static Bitmap held() {
		return ImageHolder.getInstance().getBitmapCache().getBitmap("main_image");
	}

	private static Bitmap filled(int w, int h, int colour) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	@Test
	public void fillsFramesFromGalleryAndCameraSetsSpacingAndRendersIntoTheEditor() throws Exception {
		AddPhotosActivity add = openTemplate(4);
		assertEquals(1, menu(add, 0, R.id.menu_button_1));
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(fileUri(PickAndCropTest.picture(300, 300))));
		// The frame's tag is true once the frame holds a picture.
		assertTrue((Boolean) frame(add, 0).getTag());
		assertNotNull(image(add, 0));

		Point size = collage(add).getFrameSize(3);
		assertEquals(1, menu(add, 3, R.id.menu_button_2));
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		// The camera is asked for three times the frame's longer side: a 200 by 150 frame asks for
		// 600.
		assertEquals(3 * Math.max(size.x, size.y), camera.getIntExtra("extra_req_width", 0));
		assertEquals(Activity.RESULT_OK,
				shadowOf(shoot(camera, Activity.RESULT_OK, filled(400, 300, Color.GREEN), 1, null)).getResultCode());
		assertEquals(3 * Math.max(size.x, size.y), held().getWidth());
		// No data comes back, so the picture placed in frame 3 can only come from the bitmap that
		// CaptureActivity left in ImageHolder.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(image(add, 3));

		SeekBar margin = (SeekBar) add.findViewById(R.id.margin_seek_bar);
		int third = frame(add, 0).getWidth();
		margin.setProgress(0);
		idle(50);
		assertEquals(0, frame(add, 0).getLeft());
		// With no margin, the first frame starts at the edge and spans half the collage.
		assertEquals(collage(add).getWidth() / 2, frame(add, 0).getWidth());
		margin.setProgress(100);
		idle(50);
		// The largest margin is 1/32 of the collage width, for example 20 px in a 640 px collage.
		assertEquals(Math.round(collage(add).getWidth() * 0.03125f), frame(add, 0).getLeft());
		assertTrue(frame(add, 0).getWidth() < third);
		margin.setProgress(33);
		idle(50);

		click(add, R.id.next_button);
		Intent edit = shadowOf(add).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(add.isFinishing());
		Bitmap collage = AppConfig.sourceBitmap;
		assertEquals(720, collage.getWidth());
		assertEquals(720, collage.getHeight());
		assertEquals(Color.RED, collage.getPixel(100, 100));
		// The green check allows some slack because the photo went through JPEG.
		assertTrue(Color.green(collage.getPixel(540, 540)) > 240 && Color.red(collage.getPixel(540, 540)) < 15);
		assertEquals(0xFFCECECE, collage.getPixel(540, 180));
	}

	@Test
	public void aFilledFrameOffersReplaceAndClear() throws Exception {
		AddPhotosActivity add = openTemplate(10);
		// The big-L template's first frame spans two rows and two columns.
		assertTrue(frame(add, 0).getWidth() > 2 * frame(add, 1).getWidth());
		assertTrue(frame(add, 0).getHeight() > 2 * frame(add, 1).getHeight());
		frame(add, 1).performClick();
		// Tapping another frame moves the open menu there, and tapping that frame again closes it,
		// which leaves no menu in the collage.
		frame(add, 2).performClick();
		assertNull(frame(add, 1).findViewById(0));
		frame(add, 2).performClick();
		assertNull(collage(add).findViewById(0));
		menu(add, 1, R.id.menu_button_1);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(fileUri(PickAndCropTest.picture(200, 200))));
		// With a picture in it, frame 1 shows the filled menu, whose first button picks a
		// replacement.
		assertEquals(2, menu(add, 1, R.id.menu_button_1));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(PickAndCropTest.galleryUri(add, filled(100, 100, Color.GREEN))));
		// Replacing swaps the picture instead of stacking a second one, and the new 100 px wide
		// picture is the one shown.
		assertEquals(1, countImages(frame(add, 1)));
		assertEquals(100, ((android.graphics.drawable.BitmapDrawable) image(add, 1).getDrawable()).getBitmap().getWidth());
		// The filled menu's second button clears the frame, which then offers the empty menu
		// again.
		assertEquals(2, menu(add, 1, R.id.menu_button_2));
		assertNull(image(add, 1));
		assertFalse((Boolean) frame(add, 1).getTag());
		assertEquals(1, menu(add, 1, R.id.menu_button_1));
	}

	private static int countImages(FrameLayout frame) {
		int n = 0;
		for (int i = 0; i < frame.getChildCount(); i++)
			if ("image".equals(frame.getChildAt(i).getTag())) n++;
		return n;
	}

	@Test
	public void aCaptureNotYetHeldRestartsTheScreenWhichPlacesItLater() throws Exception {
		AddPhotosActivity add = openTemplate(1);
		menu(add, 1, R.id.menu_button_2);
		Intent camera = shadowOf(add).getNextStartedActivity();
		// A cancelled camera leaves the screen as it is.
		shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(add.isFinishing());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// A successful return with nothing held makes the screen finish and start itself again for
		// the same frame.
		assertTrue(add.isFinishing());
		// The photo is put in place only now, so the restarted screen finds it when it starts.
		ImageHolder.getInstance().getBitmapCache().putBitmap("main_image", filled(90, 60, Color.RED));
		AddPhotosActivity again = next(add, AddPhotosActivity.class);
		assertEquals(1, again.getIntent().getIntExtra(AddPhotosActivity.EXTRA_FRAME_POS, -1));
		assertNotNull(image(again, 1));
		// Only the remembered frame gets the photo.
		assertNull(image(again, 0));
	}

	@Test
	public void captureTurnsThePhotoUprightFallsBackToTheThumbnailAndCancels() throws Exception {
		Intent intent = new Intent().setClassName("jsn.viewcam", CaptureActivity.class.getName())
				.putExtra("extra_req_width", 300);
		// EXIF orientation 6 needs a quarter turn: the 400x200 shot stands as 200x400, and scaling
		// it to width 300 gives 400*300/200 = 600.
		shoot(intent, Activity.RESULT_OK, filled(400, 200, Color.BLUE), 6, null);
		assertEquals(300, held().getWidth());
		assertEquals(600, held().getHeight());
		// No file is written, since each capture screen deletes its file at start, so the 40x20
		// thumbnail from data is scaled instead: 20*300/40 = 150.
		shoot(intent, Activity.RESULT_OK, null, 0, new Intent().putExtra("data", filled(40, 20, Color.RED)));
		assertEquals(150, held().getHeight());
		clearCapture();
		CaptureActivity cancelled = shoot(intent, Activity.RESULT_CANCELED, null, 0, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Nothing is held after a cancel, since the slot was emptied just before.
		assertNull(held());
	}

}
