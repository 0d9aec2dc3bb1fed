/*
 * Shows the saved pictures as a grid of ImageViews. Each path is decoded again on every bind
 * through SampledBitmapDecoder, with a 200 by 200 request and no options.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Thumbnails of the saved pictures. The adapter works on the caller's own list, so add() fills it.
 */
public class CreationGridAdapter extends ArrayAdapter<String> {
    private static final int THUMB_SIZE = 200;
    private final int layout;

    public CreationGridAdapter(Context context, int layout, ArrayList<String> paths) {
        super(context, layout, paths);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be an ImageView, since both recycled and new cells are cast to
        // it.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // This runs on the calling thread each time the cell is bound.
        imageView.setImageBitmap(SampledBitmapDecoder.decodeSampledBitmap(getItem(position), THUMB_SIZE, THUMB_SIZE, null));
        return imageView;
    }
}
