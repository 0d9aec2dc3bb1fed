/*
 * Keeps a list of owned product IDs read on creation from the "OwnedSkus" string set in the
 * private "ProductsCache" preferences, and answers ownership checks from that list. isOwned must
 * only run after onCreate, because the list is null until loadOwnedSkus has run; a missing set
 * yields an empty list, so nothing is owned.
 */
package jsn.viewcam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class BaseInAppBillingActivity extends BaseActivity {
    private List<String> ownedSkus;

    void loadOwnedSkus() {
        SharedPreferences prefs = getSharedPreferences("ProductsCache", MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        for(Map.Entry<String,?> entry : all.entrySet())
            if (entry.getValue() instanceof String) {
            }
        ownedSkus = new ArrayList<String>(prefs.getStringSet("OwnedSkus", new HashSet<String>()));
    }

    public boolean isOwned(String id) {
        // Owning the bundle ID also counts as owning each of these six sticker pack IDs; any other
        // ID must appear in the list itself.
        if(ownedSkus.contains("the_big_bundle_pack")){
            if(id.equals("piclabregularbloggingkitstickerpack")||
                    id.equals("piclabregularhipsteraccessoriesstickerpack")||
                    id.equals("piclabregularquotesstickerpack")||
                    id.equals("piclabregularstickersstickerpack")||
                    id.equals("piclabregularlittlethingsstickerpack")||
                    id.equals("piclabregularanimalfacesstickerpack")){
                return true;
            }
        }

        return ownedSkus.contains(id);
    }

    /**
     * Activity results reaching this class are dropped without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        loadOwnedSkus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

    }
}
