package jsn.viewcam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The start screen's grid of promoted apps (serviceGv).
 */
public class TwoWayGridView extends GridView {

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
