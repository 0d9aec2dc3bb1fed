// Stand-in for the ad service's banner view: it never fills and shows nothing.
package unnamed;

import android.content.Context;
import android.view.View;

public class AdView2 extends View {
    public AdView2(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
