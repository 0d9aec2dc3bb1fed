/*
 * Supplies an adapter view with one image row per drawable id from the array passed to the
 * constructor. Each row shows the drawable at its position.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jsn.viewcam.R;

public class EmojiAdapter extends BaseAdapter {
	Context context;
	int[] emojiResIds;
	private LayoutInflater inflater = null;

	public EmojiAdapter(Activity activity, int[] emojiResIds) {
		this.context = activity;
		this.emojiResIds = emojiResIds;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return emojiResIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the resource id, so callers that need the drawable must
		// index emojiResIds.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder holder = new EmojiViewHolder();

		// Every call inflates a new row with no parent. convertView is not reused, and the holder
		// is never attached to the row.
		View rowView = inflater.inflate(R.layout.emogies_item1, null);

		holder.imageView = (ImageView) rowView.findViewById(R.id.ivimg);
		holder.imageView.setImageResource(emojiResIds[position]);

		return rowView;
	}

	public class EmojiViewHolder {
		ImageView imageView;
	}
}
