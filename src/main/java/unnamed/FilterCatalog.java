/*
 * Builds the fixed list of six filter categories, each an array of named filters with icon
 * resources, and answers whether a category can be used. Lock checks depend on the category's
 * type. Type 2 reads a permanent unlock flag from the activity's preferences. Type 1 is open when
 * its in-app product is owned, or when its recorded time lies within the past day. Any other type
 * is never locked. Each catalog instance holds its own list, while the lock helpers are static and
 * take the activity or context to read from.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jsn.viewcam.BaseInAppBillingActivity;
import jsn.viewcam.R;

/**
 * The catalog of filter categories. This also includes ways to check how to unlock filters.
 */
public class FilterCatalog {
    /* Compute the number of millis in a day for interval checking of purchases. */
    private static final long oneDayMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

	/**
	 * Built once in the constructor and returned directly by getCategories.
	 */
	private List<FilterCategory> categories;
	
	public FilterCatalog() {
        categories = new ArrayList<>();
        // Each array starts with a "No Filter" entry; the filter adapter matches selection by
        // name, so these entries share one selection.
        FilterInfo[] legacyFilters = {
                new FilterInfo("No Filter", R.drawable.vibrant),
                new FilterInfo("Vibrant", R.drawable.vibrant),
                new FilterInfo("Vegas", R.drawable.vegas),
                new FilterInfo("Renee", R.drawable.renee),
                new FilterInfo("Monroe", R.drawable.monroe),
                new FilterInfo("Nevada", R.drawable.nevada),
                new FilterInfo("Cinema", R.drawable.cinema),
                new FilterInfo("Kruger", R.drawable.kruger),
                new FilterInfo("Danford", R.drawable.danford),
                new FilterInfo("Saga", R.drawable.saga),
        };
        FilterInfo[] vintageFilters = {
                new FilterInfo("No Filter", R.drawable.c_normal),
                new FilterInfo("Sepia", R.drawable.sepia),
                new FilterInfo("Chrome", R.drawable.monochrome),
                new FilterInfo("Clouded", R.drawable.lookup1),
                new FilterInfo("Sandy", R.drawable.lookup2),
                new FilterInfo("Harsh", R.drawable.tone_curve),
                new FilterInfo("Vivid", R.drawable.levels),
        };
        FilterInfo[] blurFilters = {
                new FilterInfo("No Filter", R.drawable.d_normal),
                new FilterInfo("Sombre", R.drawable.opening_rgb),
                new FilterInfo("Nippy", R.drawable.closing_rgb),
                new FilterInfo("Djinn", R.drawable.erosion_rgb),
                new FilterInfo("Dilation", R.drawable.dilation_rgb),
                new FilterInfo("Kuwahara", R.drawable.kuwahara),
                new FilterInfo("Zoom Blur", R.drawable.zoom_blur),
                new FilterInfo("Bileteral Blur", R.drawable.bilateral_blur),
                new FilterInfo("Box Blur", R.drawable.box_blur),
        };
        FilterInfo[] artistFilters = {
                new FilterInfo("No Filter", R.drawable.e_normal),
                new FilterInfo("Sharpie", R.drawable.threshold_sketch),
                new FilterInfo("Pencil", R.drawable.sketcg),
                new FilterInfo("80s Printer", R.drawable.crosshatch),
                new FilterInfo("Dotdotdot", R.drawable.halftone),
                new FilterInfo("Mordor", R.drawable.erosion),
                new FilterInfo("Daft", R.drawable.canny_edge),
                new FilterInfo("Daft Strong", R.drawable.threshold_edge),
                new FilterInfo("Dimension", R.drawable.sobel_edge),
                new FilterInfo("Ghost", R.drawable.luminance),
        };
        FilterInfo[] hipsterFilters = {
                new FilterInfo("No Filter", R.drawable.f_normal),
                new FilterInfo("Hazy", R.drawable.smooth_toon),
                new FilterInfo("Haze", R.drawable.haze),
                new FilterInfo("Unsharpen", R.drawable.unsharp_mask),
                new FilterInfo("Hazard", R.drawable.opacity),
                new FilterInfo("Zombie", R.drawable.false_colour),
                new FilterInfo("Adorn", R.drawable.emboss),
                new FilterInfo("Sharpen", R.drawable.sharpen_f),
                new FilterInfo("Hue", R.drawable.hue),
                new FilterInfo("Twilight", R.drawable.colour_matrix),
                new FilterInfo("Sunset", R.drawable.rgb),
                new FilterInfo("Irfan", R.drawable.opacity1),
                new FilterInfo("Bronzed", R.drawable.gamma),
                new FilterInfo("Highlights", R.drawable.highlight_shadow),
        };
        FilterInfo[] glitchFilters = {
                new FilterInfo("No Filter", R.drawable.g_normal),
                new FilterInfo("Color Invert", R.drawable.color_invert),
                new FilterInfo("Vignette", R.drawable.vignette),
                new FilterInfo("Pelt", R.drawable.toon),
                new FilterInfo("Mosaic", R.drawable.mosaic),
                new FilterInfo("ATARI", R.drawable.cga_color_splash),
                new FilterInfo("Tipsy", R.drawable.stretch_distort),
                new FilterInfo("Gyre", R.drawable.swirl_distor),
                new FilterInfo("Swat", R.drawable.polka_dot),
                new FilterInfo("Pixellate", R.drawable.pixellate),
        };

        // Legacy uses type 0 and is never locked; the others use type 1, the ownership or one-day
        // check. No category here uses type 2.
        categories.add(new FilterCategory("Legacy", 0, legacyFilters, R.drawable.filter_pack_a, ""));
        categories.add(new FilterCategory("Vintage", 1, vintageFilters, R.drawable.filter_pack_c, "filter_pack_vintage"));
        categories.add(new FilterCategory("Blur", 1, blurFilters, R.drawable.filter_pack_d, "filter_pack_blur"));
        categories.add(new FilterCategory("Artist", 1, artistFilters, R.drawable.filter_pack_e, "filter_pack_artist"));
        categories.add(new FilterCategory("Hipster", 1, hipsterFilters, R.drawable.filter_pack_f, "filter_pack_hipster"));
        categories.add(new FilterCategory("Glitch", 1, glitchFilters, R.drawable.filter_pack_g, ""));
	}

    /**
     * Unlocks all filters permanently.
     * @param activity The activity whose preferences store the unlock.
     */
    public static void unlockFilters(Activity activity) {
        // getPreferences stores the flag in a file tied to the activity's class, so
        // isFilterUnlocked sees it only when called from the same activity class; commit writes
        // synchronously.
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("filterLock", false);
        editor.commit();
    }

    /**
     * Checks if the filters are unlocked permanently.
     * @param activity The activity to check the filters from. This can be any activity.
     * @return True if the filters are unlocked permanently.
     */
    public static boolean isFilterUnlocked(Activity activity) {
        SharedPreferences sharedPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        // A missing flag defaults to locked.
        return !sharedPrefs.getBoolean("filterLock", true);
    }

    /**
     * Checks if the specified category is locked or unlocked.
     * @param context The context this method is called in. This must be a BaseInAppBillingActivity for purchase categories.
     * @param category The category to check.
     * @return True if the category is locked.
     */
    public static boolean isCategoryLocked(Context context, FilterCategory category) {
        // Types other than 1 and 2 fall out of the switch and count as unlocked.
        switch (category.getType()) {
            case 2:
                // Type 2 needs an Activity context for the preference lookup.
                return !isFilterUnlocked((Activity) context);
            case 1:
                // Ownership is checked first; the cast requires a BaseInAppBillingActivity context
                // and fails for any other.
                if (((BaseInAppBillingActivity) context).isOwned(category.getProductId())) {
                    return false;
                }
                // The last recorded time for this category, keyed by category name in a separate
                // named preferences file; a missing entry reads as 0.
                long lastTime = context.getSharedPreferences("com.apperto.piclabapp.FILTERS_FILE_KEY", Context.MODE_PRIVATE).getLong(category.getName(), 0);
                // Locked once more than a day has passed: a time 10 hours ago gives 36,000,000 ms,
                // under 86,400,000, so unlocked; the default 0 gives the whole time since the
                // epoch, so locked.
                return (System.currentTimeMillis() - lastTime) > oneDayMillis;
        }
        return false;
    }

    /**
	 * Checks if the given filter is one of the premium filters.
	 * @param filter The filter to check
	 * @return True if the filter is a premium filter
	 */
	public static boolean isPremiumFilter(String filter) {
		// Exact, case-sensitive match against twelve fixed names; null returns false.
		return filter != null && (filter.equals("Veiled") || filter.equals("TV") 
				|| filter.equals("Block") || filter.equals("Oldish") 
				|| filter.equals("Taper") || filter.equals("Nimbus") 
				|| filter.equals("Bangle") || filter.equals("Rivet") 
				|| filter.equals("Glory") || filter.equals("Pitted") 
				|| filter.equals("Beery") || filter.equals("Gotham"));
	}
	
	public List<FilterCategory> getCategories() {
		// Returns the live list, so changes made by callers affect this catalog.
		return categories;
	}
}
