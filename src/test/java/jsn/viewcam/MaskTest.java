/*
 * Drives the editor's mask panel through its category grids against a local content server. It
 * checks downloads into external storage, the layer each category paints, the colour and strength
 * controls, the cap and failure handling of a served mask list, and offline reuse of saved lists
 * and files. openCategory must run first in each test, because it opens the panel and stores the
 * grid that showCategory, showGrid and the assertions read. Categories map to layers by position
 * in the mask_layers frame: light 0, patterns 1, textures 2, borders 3.
 */
package jsn.viewcam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;

import contentserver.ContentServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jsn.viewcam.view.CustomProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaskTest extends AppTest {
	/**
	 * Set only by openCategory; the same GridView serves every category, so its adapter and
	 * children change each time the category switches.
	 */
	private GridView grid;

	private EditActivity openCategory(int id) throws Exception {
		EditActivity edit = openEditor();
		ArrayList<View> masks = new ArrayList<View>();
		// The Masks tab is found by its visible text rather than an id, and the first match is
		// clicked; if no view shows that text, get(0) throws and the test fails there.
		edit.getWindow().getDecorView().findViewsWithText(masks, "Masks", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(masks.get(0).performClick());
		grid = (GridView) edit.findViewById(R.id.mask_grid_view);
		showGrid(edit, id);
		return edit;
	}

	/**
	 * Goes back with back_mask before picking the next category, as the tests do each time they
	 * switch.
	 */
	private void showCategory(EditActivity edit, int id) {
		click(edit, R.id.back_mask);
		showGrid(edit, id);
	}

	private void showGrid(EditActivity edit, int id) {
		click(edit, id);
		// Loading is asynchronous, so this waits until an adapter is bound and at least one cell
		// is laid out; callers use grid.getChildAt right after, which gives null before layout.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getChildCount() > 0;
			}
		});
	}

	/**
	 * The index is the child position in the mask_layers frame, one ImageView per category; a
	 * drawable on it means that category's mask has been applied.
	 */
	private ImageView layer(EditActivity edit, int index) {
		return (ImageView) ((FrameLayout) edit.findViewById(R.id.mask_layers)).getChildAt(index);
	}

	private void waitForLayer(final EditActivity edit, final int index) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layer(edit, index).getDrawable() != null;
			}
		});
	}

	@Test
	public void listsFromServerDownloadAppliesBordersTakeColourSliderSetsStrength() throws Exception {
		final EditActivity edit = openCategory(R.id.text_light_fx);
		int[] categories = {R.id.text_light_fx, R.id.text_patterns, R.id.text_textures};
		String[] dirs = {"light", "patterns", "textures"};
		for (int c = 0; c < 3; c++) {
			if (c > 0)
				showCategory(edit, categories[c]);
			assertEquals(3, grid.getAdapter().getCount());
			// Cell 1 is the second item; its files are expected as <dir>_big_2.png and
			// <dir>_small_2.png, which the file checks below look for.
			assertTrue(grid.performItemClick(grid.getChildAt(1), 1, 1));
			final CustomProgressBar bar = (CustomProgressBar) grid.getChildAt(1).findViewById(R.id.img_download);
			// The progress bar shows while the download runs and must be hidden once the layer is
			// set and the queue has run for 50 ms.
			assertEquals(View.VISIBLE, bar.getVisibility());
			waitForLayer(edit, c);
			idle(50);
			assertEquals(View.INVISIBLE, bar.getVisibility());
			// Both sizes are kept under .view_cam_images/<category>mx/; for c = 0 that is
			// .view_cam_images/lightmx/light_big_2.png.
			assertTrue(new File(Environment.getExternalStorageDirectory(), ".view_cam_images/" + dirs[c] + "mx/" + dirs[c] + "_big_2.png").isFile());
			assertTrue(new File(Environment.getExternalStorageDirectory(), ".view_cam_images/" + dirs[c] + "mx/" + dirs[c] + "_small_2.png").isFile());
		}
		showCategory(edit, R.id.text_borders_shapes);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(grid.performItemClick(grid.getChildAt(2), 2, 2));
		// There is no wait between the tap and this check, so the border is expected on layer 3 at
		// once, 512 px wide, with no download step.
		assertEquals(512, layer(edit, 3).getDrawable().getIntrinsicWidth());
		idle(50);
		// Child 1 of a cell is visible on the tapped cell 2 and gone on cell 0.
		assertEquals(View.VISIBLE, ((ViewGroup) grid.getChildAt(2)).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) grid.getChildAt(0)).getChildAt(1).getVisibility());
		click(edit, R.id.color_picker_mask_button);
		ColorPicker picker = (ColorPicker) edit.findViewById(R.id.picker);
		// The picker's listener is called directly; a red choice must leave a colour filter on the
		// border layer, and reopening the picker must still show red.
		picker.getOnColorChangedListener().onColorChanged(Color.RED);
		assertNotNull(layer(edit, 3).getColorFilter());
		click(edit, R.id.color_picker_mask_button);
		assertEquals(Color.RED, picker.getColor());
		SeekBar strength = (SeekBar) edit.findViewById(R.id.mask_seek_bar);
		assertEquals(View.VISIBLE, strength.getVisibility());
		// Progress 51 is expected to give the border layer an alpha of 0.2 within 0.01, so the
		// slider sets the border's strength.
		strength.setProgress(51);
		assertEquals(0.2f, layer(edit, 3).getAlpha(), 0.01f);
	}

	@Test
	public void patternsCappedAt23OthersFilteredAndFailedDownloadSaysSo() throws Exception {
		// Sends the start of each answer, then drops the connection.
		final ServerSocket cut = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		// Accepts connections until cut is closed in the finally block; any read or write error
		// just moves on to the next connection.
		new Thread() {
			public void run() {
				while (!cut.isClosed()) {
					try (Socket socket = cut.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Reads request lines up to the blank line that ends the headers, so the
						// answer is not sent before the request is in.
						while (!request.readLine().isEmpty()) {
						}
						// A chunked 200 that announces a 0x400 (1024) byte chunk but sends only
						// three bytes before the socket closes, so the client sees the body end
						// early.
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes("UTF-8"));
					} catch (Exception e) {
					}
				}
			}
		}.start();
		StringBuilder patterns = new StringBuilder();
		// The 25 pattern entries exceed the 23 the grid keeps. Entry 4 takes its small image from
		// the main server but its big one from the cut socket, so tapping cell 3 starts a download
		// that breaks.
		for (int i = 1; i <= 25; i++)
			patterns.append(i > 1 ? "," : "").append(i == 4 ? "{\"small_bg\":\"" + server.url("/images/patterns_small_2.png")
					+ "\",\"big_bg\":\"http://127.0.0.1:" + cut.getLocalPort() + "/p_big_4.png\"}"
					: "{\"small_bg\":\"{base}/images/p_small_" + i + ".png\",\"big_bg\":\"{base}/images/p_big_" + i + ".png\"}");
		File dir = new File(app.getCacheDir(), "masks");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "masks.json"));
		// The light category has one entry; {base} is left in every URL, and the assertions expect
		// it replaced by the masks server's own address.
		out.write(("[{\"bg_category\":\"light\",\"notes\":[{\"small_bg\":\"{base}/images/l_small.png\",\"big_bg\":\"{base}/images/l_big.png\"}]},"
				+ "{\"bg_category\":\"patterns\",\"notes\":[" + patterns + "]}]").getBytes("UTF-8"));
		out.close();
		ContentServer masks = ContentServer.start(dir);
		try {
			AppConfig.maskListUrl = masks.url("/masks");
			EditActivity edit = openCategory(R.id.text_patterns);
			// Only the first 23 entries are kept, both in the adapter and in the list saved under
			// patternsSmallKey; index 22 is entry 23, whose big URL ends in p_big_23.png.
			assertEquals(23, grid.getAdapter().getCount());
			assertEquals(23, Splash.loadStringList(edit, Splash.patternsSmallKey).size());
			assertEquals(masks.url("/images/p_big_23.png"), Splash.loadStringList(edit, Splash.patternsBigKey).get(22));
			// After patterns are opened, the light URL list is still empty, though the light grid
			// later shows its one entry.
			assertTrue(EditActivity.lightSmallUrls.isEmpty());
			assertTrue(grid.performItemClick(grid.getChildAt(3), 3, 3));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "Download Failed..".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Both toasts must appear; the wait is on 'Download Failed..' being the latest.
			assertTrue(ShadowToast.showedToast("Check Internet.."));
			// The download cut short leaves no file that a later tap would take for the mask.
			File saved = new File(Environment.getExternalStorageDirectory(), ".view_cam_images/patternsmx");
			assertFalse(new File(saved, "p_big_4.png").exists());
			assertFalse(new File(saved, "patterns_small_2.png").exists());
			// After the failure, cell 3 still offers a download and the patterns layer stays
			// empty.
			assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.img_download).getVisibility());
			assertNull(layer(edit, 1).getDrawable());
			showCategory(edit, R.id.text_light_fx);
			assertEquals(1, grid.getAdapter().getCount());
			// Switching to light keeps the 23 pattern URLs in memory.
			assertEquals(23, EditActivity.patternsSmallUrls.size());
			// A list URL that fails to load leaves the textures grid without an adapter, even
			// after 300 ms.
			AppConfig.maskListUrl = masks.url("/missing");
			click(edit, R.id.back_mask);
			click(edit, R.id.text_textures);
			idle(300);
			assertNull(grid.getAdapter());
		} finally {
			masks.stop();
			cut.close();
		}
	}

	@Test
	public void offlineReadsSavedListsAndAppliesDownloadedMaskFromFile() throws Exception {
		EditActivity edit = openCategory(R.id.text_patterns);
		// A first online download of pattern item 1 fills layer 1 and sets the request count that
		// later file reuse is compared with.
		assertTrue(grid.performItemClick(grid.getChildAt(1), 1, 1));
		waitForLayer(edit, 1);
		int downloads = server.requestCount("/images/patterns_big_2.png");
		// A null active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		showCategory(edit, R.id.text_patterns);
		// With no network, the three patterns and their server URLs come from what was saved
		// earlier, not from a new /masks request.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(server.url("/images/patterns_big_3.png"), EditActivity.patternsBigUrls.get(2));
		// Cell 0 is the empty choice: it sets a transparent bitmap (alpha 0 at pixel 128,128),
		// shows text_mask and hides the strength slider.
		assertTrue(grid.performItemClick(grid.getChildAt(0), 0, 0));
		Drawable none = layer(edit, 1).getDrawable();
		assertEquals(0, Color.alpha(((BitmapDrawable) none).getBitmap().getPixel(128, 128)));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.text_mask).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.mask_seek_bar).getVisibility());
		// Tapping item 1 again applies a new drawable taken from the saved file, without fetching
		// patterns_big_2.png again.
		assertTrue(grid.performItemClick(grid.getChildAt(1), 1, 1));
		assertTrue(layer(edit, 1).getDrawable() != none);
		assertEquals(downloads, server.requestCount("/images/patterns_big_2.png"));
		// The mask list was fetched once, on the first online opening.
		assertEquals(1, server.requestCount("/masks"));
		click(edit, R.id.back_mask);
		click(edit, R.id.text_textures);
		// Offline, textures show a 'No Internet...' toast and leave the grid without an adapter.
		assertEquals("No Internet...", ShadowToast.getTextOfLatestToast());
		assertNull(grid.getAdapter());
	}
}
