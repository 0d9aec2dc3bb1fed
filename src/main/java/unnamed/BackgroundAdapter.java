/*
 * Binds each small preview address to a grid cell, loads it into the cell's background_image with
 * Picasso, and reuses recycled cells.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jsn.viewcam.R;

/**
 * The mask grid of downloadable backgrounds. Each cell holds the img_download progress bar that
 * the caller finds to show a download.
 */
public class BackgroundAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> smallUrls;
    LayoutInflater inflater;

    public BackgroundAdapter(Context context, ArrayList<String> smallUrls) {
        this.context = context;
        this.smallUrls = smallUrls;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return smallUrls.size();
    }

    public Object getItem(int position) {
        return smallUrls.get(position);
    }

    /**
     * The position is the id, so ids do not stay with an item when the list changes order.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled cell is reused as it is and only its image is reloaded, so anything else on it,
     * such as the state of the download bar, stays from its last item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.background_item, parent, false);
        }
        Picasso.with(context).load(smallUrls.get(position))
                .into((ImageView) convertView.findViewById(R.id.background_image));
        return convertView;
    }
}
