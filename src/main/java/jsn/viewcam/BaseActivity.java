/*
 * Wraps every subclass's base context with the Calligraphy library wrapper so its inflated text
 * views can use the library's custom font handling.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends Activity {
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
