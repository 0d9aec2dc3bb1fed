/*
 * Drives the home screen. It fills a TwoWayGridView with app entries read from the JSON feed at
 * AppConfig.jsonDataUrl, keeps them in the static lists apps and extraApps, and saves both as Gson
 * JSON in the default SharedPreferences. onCreate downloads the feed when the static list is empty
 * and a network is up, and binds the saved list when offline. It also registers a NetworkReceiver,
 * removed in onDestroy, which schedules a retry 4 seconds after a connectivity change while
 * online; the dataLoaded flag makes that retry skip once a result has arrived. Buttons open the
 * gallery picker, whose image is decoded into AppConfig.sourceBitmap before Crop_activity starts,
 * open two other screens with interstitial ads, or show the privacy policy.
 */
package jsn.viewcam;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppGridAdapter;
import unnamed.AppNameTask;
import unnamed.ItemInfo;
import unnamed.JsonParser;

public class Splash extends BaseActivity implements InterstitialAdListener {

	/**
	 * Request code for the gallery pick; onActivityResult acts only on results that carry it.
	 */
	private static final int PICK_IMAGE = 99;
	/**
	 * These lists are static, so they outlive this activity. When apps already holds entries,
	 * onCreate binds it without another download.
	 */
	public static ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
	public static ArrayList<ItemInfo> extraApps = new ArrayList<ItemInfo>();
	/**
	 * Field names read from each object in the feed's data array.
	 */
	static String dataKey = "data";
	static String appNameKey = "app_name";
	static String appLinkKey = "app_link";
	static String appIconKey = "app_icon";
	static String accountLinkKey = "account_link";
	/**
	 * Preference keys under which the two lists are saved as JSON.
	 */
	public static String appListKey = "applistmain";
	public static String appGridKey = "appgridback";

	public static String lightBigKey = "maskimage";
	public static String lightSmallKey = "maskimage_thumb";
	public static String texturesBigKey = "masktextures";
	public static String texturesSmallKey = "masktextures_thumb";
	public static String patternsBigKey = "maskpatterns";
	public static String patternsSmallKey = "maskpatterns_thumb";

	boolean networkReady = false;
	/**
	 * Set once a feed result arrives; a scheduled retry returns early while it is true.
	 */
	boolean dataLoaded = false;
	int loadState = 0;
	int counter = 0;

	private File photoFile;

	private String imagePath;

	String gmFlag;
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;
	String appName;

	private InterstitialAd interstitialAd;

	/**
	 * Returns null when nothing is saved under key, because Gson gives null for a null JSON
	 * string, so callers must check the result.
	 */
	public static ArrayList<String> loadStringList(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = prefs.getString(key, null);
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();

		return gson.fromJson(json, type);

	}

	/**
	 * Serializes the whole list with Gson and commits synchronously, replacing whatever was saved
	 * under key.
	 */
	public static void saveAppList(Context context, ArrayList<ItemInfo> apps,
			String key) {
		SharedPreferences.Editor prefsEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		Gson gson = new Gson();
		String json = gson.toJson(apps);
		prefsEditor.putString(key, json);
		prefsEditor.commit();

	}

	/**
	 * Works like loadStringList but for ItemInfo lists, and also returns null when nothing is
	 * saved under key.
	 */
	public static ArrayList<ItemInfo> loadApps(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = prefs.getString(key, null);
		Type type = new TypeToken<ArrayList<ItemInfo>>() {
		}.getType();

		return gson.fromJson(json, type);

	}

	/**
	 * The gm preference works as a step flag. A missing value becomes "0", and "0" with a network
	 * runs AppNameTask with the app's name and stores "1". So the task runs once, on the first
	 * online onCreate; offline launches keep "0" and try again on a later launch.
	 */
	private void initGmFlag() {
		prefs = getSharedPreferences(AppConfig.appPackage, MODE_PRIVATE);
		gmFlag = prefs.getString("gm", "");

		if (loadState == 0 && gmFlag.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("gm", "0");
			editor.commit();
			gmFlag = prefs.getString("gm", "");

		}

		// Runs the app name task once, the first time a network is available
		if (isNetworkAvailable(Splash.this)) {
			try {
				if (gmFlag.equals("0")) {
					appName = getResources().getString(R.string.app_name);

					new AppNameTask(Splash.this).execute(appName);

					prefsEditor = prefs.edit();
					prefsEditor.putString("gm", "1");
					prefsEditor.commit();
				}
			} catch (Exception e) {

			}
		}
	}

	public static void saveStringList(Context context, ArrayList<String> list,
			String key) {
		SharedPreferences.Editor prefsEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		Gson gson = new Gson();
		String json = gson.toJson(list);
		prefsEditor.putString(key, json);
		prefsEditor.commit();

	}

	private AppGridAdapter adapter;
	private TwoWayGridView serviceGrid;
	BroadcastReceiver networkReceiver;

	private void initServiceGrid() {
		serviceGrid = (TwoWayGridView) findViewById(R.id.serviceGv);
	}

	/**
	 * The start and mycreation buttons need read access to external storage. Without it they only
	 * request the permission, and the user has to tap again.
	 */
	private void setupClickListeners() {
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasStoragePermission()) {
					openGallery(v);
				} else {
					requestStoragePermission();
				}
			}
		});
		findViewById(R.id.mycreation).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasStoragePermission()) {
							Intent intent = new Intent(Splash.this,
									PickACollageActivity.class);
							// Loading finishes later, so the show call here runs only if the ad
							// has already loaded; onAdLoaded shows it when it arrives. The next
							// screen starts either way.
							if (isNetworkAvailable(Splash.this)) {
								interstitialAd = new InterstitialAd(Splash.this,
										AppConfig.fbInterstitialPlacementId);
								interstitialAd.setAdListener(Splash.this);
								interstitialAd.loadAd();
								if (interstitialAd != null
										&& interstitialAd.isAdLoaded()) {

									interstitialAd.show();
								}
							}
							startActivity(intent);
						} else {
							requestStoragePermission();
						}
					}
				});
		findViewById(R.id.mycreation1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Splash.this,
								MyCreationActivity.class);

						// A Google Mobile Ads interstitial whose listener shows it once it loads.
						// MyCreationActivity starts at once and needs no permission check.
						final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(Splash.this);
						ad.setAdUnitId(AppConfig.interstitialAdUnitId);
						AdRequest adRequest = new AdRequest.Builder()
								.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
								.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
								.build();

						ad.loadAd(adRequest);

						if (ad.isLoaded()) {
							ad.show();
						}

						ad.setAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(int errorCode) {

							}

							@Override
							public void onAdLoaded() {
								if (ad.isLoaded()) {
									ad.show();
								}
							}
						});
						startActivity(intent);
					}
				});
		findViewById(R.id.privacy_policy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Offline, the button does nothing.
						if (!AppConfig.isNetworkAvailable(Splash.this))
							return;
						Uri uri = Uri.parse(AppConfig.privacyPolicyUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
	}

	private void requestStoragePermission() {
		// Request code 1 is the case handled in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(Splash.this,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
	}

	/**
	 * Builds a fresh adapter over the static apps list on each call, so the grid reflects that
	 * list's current contents.
	 */
	void bindApps(Context context) {
		adapter = new AppGridAdapter(context, apps);
		serviceGrid.setAdapter(adapter);
	}

	/**
	 * A network that is still connecting counts as available; no active network gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * onPreExecute empties both static lists on the UI thread, doInBackground downloads off it,
	 * and onPostExecute parses and binds back on the UI thread.
	 */
	class LoadAppsTask extends
			AsyncTask<String, Void, JSONObject> {
		String url;
		JSONArray appArray = new JSONArray();
		Context context;

		LoadAppsTask(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Splash.apps.clear();
			Splash.extraApps.clear();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JsonParser jsonParser = new JsonParser();
			return jsonParser.getJsonFromUrl(url);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			parseApps(result);
		}

		/**
		 * Example: a data array of 20 objects puts indexes 0 to 13 (14 entries) in apps and
		 * indexes 14 to 19 (6 entries) in extraApps. Each list is shuffled and saved after every
		 * addition, so the stored copy ends up in the final shuffled order. A missing key throws
		 * JSONException and stops the loop, but entries already added are kept.
		 */
		protected void parseApps(JSONObject result) {
			if (result != null) {
				// Only a non-null result marks the data as loaded. With null, the lists stay
				// empty, the grid is bound empty, and a later scheduled retry can still run.
				dataLoaded = true;
				try {
					appArray = result.getJSONArray(dataKey);
					for (int i = 0; i < appArray.length(); i++) {
						ItemInfo appInfo = new ItemInfo();
						JSONObject app = appArray.getJSONObject(i);
						String appName = app.getString(appNameKey);
						String appLink = app.getString(appLinkKey);
						String accountLink = app.getString(accountLinkKey);
						String appIcon = app.getString(appIconKey);

						appInfo.setName(appName);
						// The feed's app link is stored as the description, the account link as
						// the url and the icon as the tag.
						appInfo.setDescription(appLink);
						appInfo.setUrl(accountLink);
						appInfo.setTag(appIcon);
						// The first 14 entries fill the main list, the rest the extra grid
						if (i < 14) {
							Splash.apps.add(appInfo);
							Collections.shuffle(Splash.apps);
							saveAppList(context, Splash.apps, appListKey);
						} else if (i > 13) {
							Splash.extraApps.add(appInfo);
							Collections.shuffle(Splash.extraApps);
							saveAppList(context, Splash.extraApps, appGridKey);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs even after a null or failed result.
			bindApps(context);
		}
	}

	public boolean hasStoragePermission() {
		return ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public class NetworkReceiver extends BroadcastReceiver {
		boolean firstEvent = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Network Available ", "Flag No 11");
			// firstEvent only lets the first broadcast set networkReady.
			if (firstEvent == true) {
				firstEvent = false;
				networkReady = true;
				Log.d("Network Available ", "Flag No 22");
			}
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Schedules a load whenever wifi or mobile reports available and isNetworkAvailable
			// agrees.
			if ((wifiInfo != null && wifiInfo.isAvailable())
					|| (mobileInfo != null && mobileInfo.isAvailable())) {
				Log.d("Network Available ", "Flag No 1");
				if (isNetworkAvailable(context)) {
					Log.d("Network Available ", "Flag No 2");

					scheduleLoad(context);
					// dataLoaded is cleared right after scheduling, so the delayed run reloads
					// unless a result arrives within the 4 seconds.
					networkReady = false;
					dataLoaded = false;
				}
			}
		}
	}

	/**
	 * Posts to the calling thread's looper with a 4000 ms delay. The run skips when data is loaded
	 * or the network has dropped, downloads when apps is empty, and otherwise only rebinds;
	 * exceptions are ignored.
	 */
	public void scheduleLoad(final Context context) {
		System.out.println("SA-okok");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dataLoaded || !isNetworkAvailable(context))
					return;
				try {
					if (apps.size() == 0) {
						LoadAppsTask loadMainTask = new LoadAppsTask(
								AppConfig.jsonDataUrl, context);
						loadMainTask.execute();
					} else {
						bindApps(context);
					}
				} catch (Exception e) {
				}
			}
		}, 4000);

	}

	void bindSavedApps(Context context) {

		// Binds the copy saved under appListKey rather than the static list.
		adapter = new AppGridAdapter(context, loadApps(Splash.this, appListKey));
		serviceGrid.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Turns the picked content Uri into a file path through the MediaStore DATA column, then
		// decodes that file into AppConfig.sourceBitmap before starting Crop_activity. A null
		// cursor, a missing column or any other failure lands in the catch, which closes any open
		// cursor and shows a toast.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && null != data) {
			Cursor cursor = null;
			try {

				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);

				AppConfig.sourceBitmap = BitmapFactory.decodeFile(imagePath);

				startActivity(new Intent(this, Crop_activity.class));

				cursor.close();
			} catch (Exception e) {
				if (cursor != null)
					cursor.close();
				Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		// Interstitial ad displayed callback
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		// Interstitial dismissed callback
	}

	/**
	 * Fires for the interstitial requested by the mycreation button and shows it once it has
	 * loaded.
	 */
	@Override
	public void onAdLoaded(Ad ad) {
		// Interstitial ad is loaded and ready to be displayed
		// Show the ad
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onError(Ad ad, AdError adError) {

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onBackPressed() {
		// Back opens Exit_Activity instead of closing this screen. CLEAR_TOP removes any
		// activities above an existing Exit_Activity in the task.
		Intent intent = new Intent(this, Exit_Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		networkReady = true;

		initServiceGrid();

		// With an empty static list, the feed is downloaded when online. Offline, the saved copy
		// is bound only if one exists; otherwise the grid gets no adapter.
		if (apps.size() == 0) {
			if (isNetworkAvailable(Splash.this)) {
				LoadAppsTask loadMainTask = new LoadAppsTask(
						AppConfig.jsonDataUrl, Splash.this);
				loadMainTask.execute();
			} else {
				dataLoaded = false;
				ArrayList<ItemInfo> appList = loadApps(this, appListKey);
				if (appList != null) {
					System.out.println("DD-" + appList);
					bindSavedApps(this);
				}

			}

		} else {
			bindApps(this);
		}

		// Listens for wifi state and connectivity changes; paired with unregisterReceiver in
		// onDestroy.
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
		setupClickListeners();

		initGmFlag();

		// temp_photo.jpg goes on external storage when it is mounted, and otherwise in the app's
		// private files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			photoFile = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			photoFile = new File(getFilesDir(), "temp_photo.jpg");
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// An empty grantResults array shows no toast at all.
			if (grantResults.length > 0) {
				boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (readPermission) {
					Toast.makeText(this, "Permission Granted",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}
	}

	public void openGallery(View view) {

		// Asks for an image with ACTION_PICK, pointing at the public Pictures directory; the
		// result comes back to onActivityResult under PICK_IMAGE.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent
				.setDataAndType(
						Uri.parse(Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES).getPath()),
						"image/*");
		startActivityForResult(photoPickerIntent, PICK_IMAGE);

	}

}
