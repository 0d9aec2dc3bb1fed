package jsn.viewcam;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Test;

import unnamed.ItemInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartScreenTest extends AppTest {
	@Test
	public void fillsPromotedAppsFromServerAndSavesBothLists() {
		Splash splash = launch();
		GridView grid = (GridView) splash.findViewById(R.id.serviceGv);
		idle(300);
		assertEquals(14, grid.getAdapter().getCount());
		assertEquals(2, Splash.extraApps.size());
		ArrayList<ItemInfo> saved = Splash.loadApps(splash, Splash.appListKey);
		assertEquals(14, saved.size());
		assertEquals(2, Splash.loadApps(splash, Splash.appGridKey).size());
		assertTrue(saved.get(0).getTag().startsWith(server.url("/images/")));
		assertEquals(1, server.receivedAppNames().size());
		assertEquals(splash.getString(R.string.app_name), server.receivedAppNames().get(0));
	}
}
