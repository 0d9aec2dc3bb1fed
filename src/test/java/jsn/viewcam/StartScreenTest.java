/*
 * Tests the start screen's grid of promoted apps fed from the server's /apps list: how it is
 * filled and saved, what shows offline or after a failed fetch, and when a network change reloads
 * it. The saved lists outlive Splash.apps and Splash.extraApps, which relaunch clears, so an
 * offline launch shows what an earlier online one stored. The server also counts /apps requests
 * and records the app names reported to it.
 */
package jsn.viewcam;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

import unnamed.AppConfig;
import unnamed.ItemInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartScreenTest extends AppTest {
	@Test
	public void fillsPromotedAppsFromServerAndSavesBothLists() {
		Splash splash = launch();
		GridView grid = (GridView) splash.findViewById(R.id.serviceGv);
		idle(300);
		// The served list gives 14 grid entries and 2 extra apps, and each list is saved under its
		// own key.
		assertEquals(14, grid.getAdapter().getCount());
		assertEquals(2, Splash.extraApps.size());
		ArrayList<ItemInfo> saved = Splash.loadApps(splash, Splash.appListKey);
		assertEquals(14, saved.size());
		assertEquals(2, Splash.loadApps(splash, Splash.appGridKey).size());
		// Icon tags are expected to begin with the server's /images/ URL.
		assertTrue(saved.get(0).getTag().startsWith(server.url("/images/")));
		assertEquals(1, server.receivedAppNames().size());
		assertEquals(splash.getString(R.string.app_name), server.receivedAppNames().get(0));
		ItemInfo first = (ItemInfo) grid.getAdapter().getItem(0);
		// Tapping an entry opens its description as a URL to view.
		grid.getChildAt(0).performClick();
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(first.getDescription(), open.getDataString());
		assertTrue(first.getDescription().startsWith(server.url("/app/")));
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online is a connected Wi-Fi network; offline is no active network at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static ListAdapter grid(Splash splash) {
		return ((GridView) splash.findViewById(R.id.serviceGv)).getAdapter();
	}

	/** A network change reloads the list after 4 s, and only then. */
	private void networkReturns(final Splash splash) {
		setOnline(true);
		// This is the fetch count before the broadcast; after 3.9 s it must be unchanged, and 0.2
		// s later the grid must again fill to 14 entries.
		int fetches = server.requestCount("/apps");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(3900);
		assertEquals(fetches, server.requestCount("/apps"));
		idle(200);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(splash) != null && grid(splash).getCount() == 14;
			}
		});
	}

	/** Starts the app as a new process does, with the lists that only live in memory gone. */
	private Splash relaunch() {
		Splash.apps.clear();
		Splash.extraApps.clear();
		return launch();
	}

	@Test
	public void offlineShowsTheSavedListAndNothingWithoutOne() {
		setOnline(false);
		Splash first = launch();
		assertNull(grid(first));
		// Offline, the first launch neither fetches nor binds an adapter.
		assertEquals(0, server.requestCount("/apps"));
		networkReturns(first);
		ArrayList<ItemInfo> saved = Splash.loadApps(first, Splash.appListKey);
		setOnline(false);
		Splash offline = relaunch();
		// The offline relaunch shows the list saved by the earlier fetch, in the same order, and
		// makes no new request.
		assertEquals(14, grid(offline).getCount());
		assertEquals(saved.get(3).getName(), ((ItemInfo) grid(offline).getItem(3)).getName());
		assertEquals(1, server.requestCount("/apps"));
		((GridView) offline.findViewById(R.id.serviceGv)).getChildAt(0).performClick();
		// Offline taps give a toast and open nothing.
		assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void anEntryMissingAKeyEndsTheListKeepingThoseBefore() throws Exception {
		File dir = Files.createTempDirectory("apps").toFile();
		String entry = "{\"app_name\":\"A\",\"app_link\":\"l\",\"app_icon\":\"i\",\"account_link\":\"a\"}";
		// The four entries include a third that lacks app_icon and account_link; the list keeps
		// the first two and drops the third and the fourth.
		Files.write(new File(dir, "apps.json").toPath(), ("{\"data\":[" + entry + "," + entry
				+ ",{\"app_name\":\"B\",\"app_link\":\"l\"}," + entry + "]}").getBytes("UTF-8"));
		ContentServer other = ContentServer.start(dir);
		AppConfig.jsonDataUrl = other.url("/apps");
		try {
			assertEquals(2, grid(launch()).getCount());
		} finally {
			other.stop();
		}
	}

	@Test
	public void aFailedFetchBindsAnEmptyGridUntilTheNetworkReturns() {
		// A failed fetch still binds an adapter, but with no entries.
		AppConfig.jsonDataUrl = server.url("/missing");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("jsn.viewcam");
		final Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(splash) != null;
			}
		});
		assertEquals(0, grid(splash).getCount());
		AppConfig.jsonDataUrl = server.url("/apps");
		networkReturns(splash);
		// The reload after the network returns also fills the extra apps.
		assertEquals(2, Splash.extraApps.size());
	}

	@Test
	public void theAppNameIsReportedOnceAcrossLaunchesAndOnlyOnline() {
		setOnline(false);
		launch();
		idle(300);
		// Offline, the name is not reported.
		assertEquals(0, server.receivedAppNames().size());
		setOnline(true);
		relaunch();
		relaunch();
		idle(300);
		// Two online launches report it only once.
		assertEquals(1, server.receivedAppNames().size());
	}
}
