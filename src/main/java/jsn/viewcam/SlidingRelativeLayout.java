/*
 * Adds a yFraction property to a RelativeLayout: setting it moves the layout vertically by that
 * fraction of its own height, and the getter/setter pair lets a property animator drive it by
 * name. Before the first layout the height is 0, so the value is stored and then applied by a
 * one-shot pre-draw listener.
 */
package jsn.viewcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {
	private float yFraction = 0;
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	public SlidingRelativeLayout(Context context) {
		super(context);
	}

	public SlidingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getYFraction() {
		return this.yFraction;
	}

	/**
	 * Example: with a height of 800 and a fraction of 0.5, the translation is 400 pixels down; a
	 * fraction of -1 moves the layout up by its full height.
	 */
	public void setYFraction(float yFraction) {
		this.yFraction = yFraction;

		if (getHeight() == 0) {
			// Not laid out yet: apply the fraction just before the first draw
			if (preDrawListener == null) {
				preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removes itself before reapplying, so repeated early calls share one
						// listener and the last stored fraction wins. Returning true lets the draw
						// go ahead.
						getViewTreeObserver().removeOnPreDrawListener(
								preDrawListener);
						preDrawListener = null;
						setYFraction(SlidingRelativeLayout.this.yFraction);
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
		} else {
			float translationY = getHeight() * yFraction;
			setTranslationY(translationY);
		}
	}
}
