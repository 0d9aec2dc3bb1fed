/*
 * Holds app-wide settings and shared state as public static fields: remote endpoint strings, ad
 * placement identifiers, the emoji drawable table, and the bitmaps, preview sizes and paths that
 * any class in the process can read and overwrite. Nothing here synchronizes access, so whichever
 * code writes a field last wins.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jsn.viewcam.R;

public class AppConfig {
	
	static public String appName="View Cam Photo Editor";
	
	public static String jsonDataUrl = "http://www.appmaker.example/json_data/app_11.php";
	public static String maskListUrl = "http://www.backgrounds.example/json_data/j_bg_data.php";
	public static String playStoreUrl = "https://play.google.com/store/apps/details?id=jsn.viewcam";

	public static String appPackage = "jsn.viewcam";
	public static String bannerAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String interstitialAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    public static String fbNativePlacementId = "FB_NATIVE_PLACEMENT_ID";
    public static String fbInterstitialPlacementId = "FB_INTERSTITIAL_PLACEMENT_ID";
    public static String fbBannerPlacementId = "FB_BANNER_PLACEMENT_ID";

    public static int downloadMaskCategory = 0;
    public static String privacyPolicyUrl = "http://www.appmaker-soft.example/company/privacy_policy.php";


	/**
	 * These are static, so each bitmap stays reachable for as long as the class is loaded, until
	 * some code sets the field back to null.
	 */
	static public Bitmap originalBitmap,filteredBitmap,sourceBitmap,thumbnailBitmap;
	/**
	 * Both floats read as 0 until some code assigns them.
	 */
	static public float previewHeight,previewWidth;
	
	/**
	 * Both are null until assigned, so readers must handle null.
	 */
	static public String filePath,savedPath;
	
	/**
	 * Thirty drawable ids in fixed order, so an adapter position maps straight to an entry:
	 * position 0 is s_emoji_1 and position 29 is s_emoji_30.
	 */
	public static int[] emojiDrawables = new int[]
	        {
	        R.drawable.s_emoji_1,
	        R.drawable.s_emoji_2,
	        R.drawable.s_emoji_3,
	        R.drawable.s_emoji_4,
	        R.drawable.s_emoji_5,
	        R.drawable.s_emoji_6,
	        R.drawable.s_emoji_7,
	        R.drawable.s_emoji_8,
	        R.drawable.s_emoji_9,
	        R.drawable.s_emoji_10,
	        R.drawable.s_emoji_11,
	        R.drawable.s_emoji_12,
	        R.drawable.s_emoji_13,
	        R.drawable.s_emoji_14,
	        R.drawable.s_emoji_15,
	        R.drawable.s_emoji_16,
	        R.drawable.s_emoji_17,
	        R.drawable.s_emoji_18,
	        R.drawable.s_emoji_19,
	        R.drawable.s_emoji_20,
	        R.drawable.s_emoji_21,
	        R.drawable.s_emoji_22,
	        R.drawable.s_emoji_23,
	        R.drawable.s_emoji_24,
	        R.drawable.s_emoji_25,
	        R.drawable.s_emoji_26,
	        R.drawable.s_emoji_27,
	        R.drawable.s_emoji_28,
	        R.drawable.s_emoji_29,
			R.drawable.s_emoji_30
	        };
	
	/**
	 * Asks the system ConnectivityManager for the active network and returns true only when one
	 * exists and it is connected or connecting. With no active network the info is null and the
	 * method returns false. It reports link state only, not whether a given server can be reached.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

}
