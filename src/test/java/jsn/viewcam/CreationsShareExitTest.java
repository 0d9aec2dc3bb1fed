/*
 * Robolectric tests drive the saved-pictures grid, the share screen, the exit screen and the
 * privacy link through the real activities, starting each flow from the launched Splash screen.
 * Helpers write small JPEGs into the app's folder on external storage, cut the network, and
 * register sharing apps with the shadow package manager so the share buttons have something to
 * resolve. Results are read back from started intents, toast text and view state. Launching,
 * clicking, idling and stepping to the next activity come from AppTest.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.balysv.materialripple.MaterialRippleLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreationsShareExitTest extends AppTest {
	private File folder() {
		// The folder the creations grid lists; writeJpeg and the empty-folder test both depend on
		// this exact path.
		return new File(Environment.getExternalStorageDirectory(), AppConfig.appName);
	}

	private File writeJpeg(String name) throws Exception {
		File file = new File(folder(), name);
		// mkdirs creates the folder on first use; its result is ignored, so a folder that already
		// exists is fine.
		file.getParentFile().mkdirs();
		// A 40x30 bitmap keeps the files tiny, and the share test later checks that the shown
		// bitmap is 40 wide.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private void offline() {
		// With a null active network the app sees no connection, and the exit and privacy tests
		// then expect their offline behaviour.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private MyCreationActivity openCreations() {
		Splash splash = launch();
		click(splash, R.id.mycreation1);
		return next(splash, MyCreationActivity.class);
	}

	private Share_activity openShare(File picture) throws Exception {
		MyCreationActivity creations = openCreations();
		GridView grid = (GridView) creations.findViewById(R.id.grv_mycreation);
		// The grid position is looked up from the activity's own path list rather than assumed,
		// because the test does not fix the listing order.
		int position = creations.photoPaths.indexOf(picture.getPath());
		// getChildAt(position) matches the item only while the grid's first laid-out child is item
		// 0.
		assertTrue(grid.performItemClick(grid.getChildAt(position), position, position));
		return next(creations, Share_activity.class);
	}

	private void installSharer(String packageName, String className) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		pm.installPackage(info);
		ComponentName component = new ComponentName(packageName, className);
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		pm.addIntentFilterForActivity(component, filter);
	}

	@Test
	public void myCreationsListsSavedPicturesAndTapOpensShare() throws Exception {
		File a = writeJpeg("a.jpg");
		File b = writeJpeg("b.jpg");
		// A subfolder sits beside the two pictures, and the expected count of 2 shows that
		// directories are not listed.
		new File(folder(), "sub").mkdirs();
		MyCreationActivity creations = openCreations();
		GridView grid = (GridView) creations.findViewById(R.id.grv_mycreation);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(creations.photoPaths.contains(a.getPath()) && creations.photoPaths.contains(b.getPath()));
		// img_mycreation is gone when pictures exist and visible for an empty folder, as the next
		// test checks.
		assertEquals(View.GONE, creations.findViewById(R.id.img_mycreation).getVisibility());
		assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
		Share_activity share = openShare(b);
		assertEquals(b.getPath(), ((TextView) share.findViewById(R.id.text_path)).getText().toString());
	}

	@Test
	public void myCreationsEmptyFolderShowsEmptyText() {
		MyCreationActivity creations = openCreations();
		assertEquals(0, ((GridView) creations.findViewById(R.id.grv_mycreation)).getAdapter().getCount());
		assertEquals(View.VISIBLE, creations.findViewById(R.id.img_mycreation).getVisibility());
		// Nothing is written in this test, yet the folder must exist afterwards, so opening the
		// screen creates it.
		assertTrue(folder().isDirectory());
	}

	@Test
	public void shareScreenShowsPictureAndSharesToPresentApps() throws Exception {
		File picture = writeJpeg("shared.jpg");
		// A device lets these file:// addresses leave the app only while it targets below N.
		assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
		Share_activity share = openShare(picture);
		assertEquals(picture.getPath(), ((TextView) share.findViewById(R.id.text_path)).getText().toString());
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) ((ImageView) share.findViewById(R.id.imgphoto)).getDrawable()).getBitmap().getWidth());
		int[] buttons = {R.id.img_fb, R.id.img_twitter, R.id.img_instagram};
		String[] names = {"Facebook", "Twitter", "Instagram"};
		String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android"};
		// For each app, a first tap with nothing installed only toasts "is not installed" and
		// starts nothing. After installSharer, a second tap toasts and starts an intent aimed at
		// that package, with the file's Uri as EXTRA_STREAM.
		for (int i = 0; i < 3; i++) {
			click(share, buttons[i]);
			assertEquals(names[i] + " is not installed...", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(share).getNextStartedActivity());
			installSharer(packages[i], packages[i] + ".Share" + names[i].toLowerCase() + "Activity");
			click(share, buttons[i]);
			assertEquals("Share With " + names[i], ShadowToast.getTextOfLatestToast());
			Intent sent = shadowOf(share).getNextStartedActivity();
			assertEquals(packages[i], sent.getComponent().getPackageName());
			assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		// The generic button wraps an ACTION_SEND in a chooser titled "Share image using", and
		// stream(...) must yield the picture's Uri from it.
		click(share, R.id.img_more);
		Intent more = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, more.getAction());
		assertEquals("Share image using", more.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Intent.ACTION_SEND, ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(Uri.fromFile(picture), stream(more));
		// Back only finishes the screen; home starts Splash with CLEAR_TOP and also finishes.
		click(share, R.id.imgback_share);
		assertTrue(share.isFinishing());
		Share_activity again = openShare(picture);
		click(again, R.id.img_home);
		Intent home = shadowOf(again).getNextStartedActivity();
		assertEquals(Splash.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(again.isFinishing());
	}

	@Test
	public void shareUsesSavedPathWhileThumbnailIsSetAndFilePathOnceShareCloses() throws Exception {
		File edited = writeJpeg("edited.jpg");
		File opened = writeJpeg("opened.jpg");
		installSharer("com.facebook.katana", "com.facebook.ShareActivity");
		// filePath and savedPath point at different files, so each assertion shows which one the
		// share screen used while thumbnailBitmap is non-null.
		AppConfig.filePath = edited.getPath();
		AppConfig.savedPath = opened.getPath();
		AppConfig.thumbnailBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The screen is built directly rather than through the grid, so only the static AppConfig
		// values decide the path; setup runs the lifecycle up to resumed.
		ActivityController<Share_activity> first = Robolectric.buildActivity(Share_activity.class).setup();
		for (int id : new int[] {R.id.img_more, R.id.img_fb}) {
			click(first.get(), id);
			assertEquals(Uri.fromFile(opened), stream(shadowOf(first.get()).getNextStartedActivity()));
		}
		// The second screen is expected to share the edited file only after this first screen is
		// destroyed.
		first.destroy();
		Share_activity second = Robolectric.buildActivity(Share_activity.class).setup().get();
		for (int id : new int[] {R.id.img_more, R.id.img_fb}) {
			click(second, id);
			assertEquals(Uri.fromFile(edited), stream(shadowOf(second).getNextStartedActivity()));
		}
	}

	/**
	 * Pressing back on the Splash screen leads to the exit screen.
	 */
	private Exit_Activity openExit(Splash splash) {
		splash.onBackPressed();
		return next(splash, Exit_Activity.class);
	}

	private void tapRipple(Activity activity, int id) {
		// The click goes to the ripple's child view, and 50 ms of idling lets work queued by it
		// finish before the assertions run.
		assertTrue(((MaterialRippleLayout) activity.findViewById(id)).getChildView().performClick());
		idle(50);
	}

	@Test
	public void exitListsExtraAppsAndItsButtonsWork() {
		Splash splash = launch();
		Exit_Activity exit = openExit(splash);
		GridView list = (GridView) exit.findViewById(R.id.list_exit);
		// Two entries come from the lists loaded while online. Tapping item 1 opens its
		// description as an ACTION_VIEW Uri.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
		Intent open = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(exit.adapter.apps.get(1).getDescription(), open.getData().toString());
		click(exit, R.id.btnrate);
		// Rate opens the store Uri. "No" returns to Splash with CLEAR_TOP, and "yes" finishes
		// without starting anything.
		assertEquals(Uri.parse(AppConfig.playStoreUrl), shadowOf(exit).getNextStartedActivity().getData());
		tapRipple(exit, R.id.btnno);
		Intent start = shadowOf(exit).getNextStartedActivity();
		assertEquals(Splash.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(exit.isFinishing());
		Exit_Activity again = openExit(splash);
		tapRipple(again, R.id.btnyes);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void exitOfflineFallsBackToSavedListAndSaysSo() {
		launch();
		// The first launch fills the static Splash lists. Clearing them and going offline before
		// the second launch forces the exit screen onto its saved list of 14 entries, where a tap
		// on an entry and the rate button only toast.
		Splash.apps.clear();
		Splash.extraApps.clear();
		offline();
		Exit_Activity exit = openExit(launch());
		GridView list = (GridView) exit.findViewById(R.id.list_exit);
		assertEquals(14, list.getAdapter().getCount());
		assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
		assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
		click(exit, R.id.btnrate);
		assertEquals("No Internet Connection Available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void privacyPolicyOpensOnlineOnly() {
		Splash splash = launch();
		click(splash, R.id.privacy_policy);
		// Online, the policy Uri is opened; offline, the same click starts nothing.
		assertEquals(Uri.parse(AppConfig.privacyPolicyUrl), shadowOf(splash).getNextStartedActivity().getData());
		offline();
		click(splash, R.id.privacy_policy);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
