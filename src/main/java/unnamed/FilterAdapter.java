/*
 * Lists the filters of one chosen category in a RecyclerView and tracks which filter is selected.
 * The category, listener, selected name and last highlighted image are static, shared across
 * adapters and the static holders' click handlers. setCategory swaps the category and rebinds
 * every item. Binding highlights any item whose name matches the selected name, and a tap moves
 * the highlight and reports that filter's name.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jsn.viewcam.R;

public class FilterAdapter extends RecyclerView.Adapter {
    private static FilterCategory category;
    private static FilterListener filterListener;
    private static ImageView lastSelectedImage;
    /**
     * Selection is kept by name, not by position, and starts as "No Filter".
     */
    private static String selectedFilter = "No Filter";

    private Context context;

    public FilterAdapter(Context context, FilterListener listener) {
        this.context = context;
        filterListener = listener;
    }

    /**
     * Clears all shared state; afterwards selectedFilter is null so binding highlights nothing,
     * and setCategory must be called again before the item count is read.
     */
    public static void reset() {
		category = null;
		filterListener = null;
		lastSelectedImage = null;
		selectedFilter = null;
	}

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindFilterViewHolder(FilterViewHolder holder, final int position) {
        holder.setPosition(position);
        FilterInfo filter = category.getFilters()[position];
        holder.getNameView().setText(filter.getName());
        holder.getImageView().setImageResource(filter.getIconResId());

        // Matching by name means a selected name found in several categories, such as "No Filter",
        // is highlighted in each of them.
        holder.getImageView().setSelected(filter.getName().equals(selectedFilter));
        if (filter.getName().equals(selectedFilter)) {
            // Remembered so the next tap can clear this highlight.
            lastSelectedImage = holder.getImageView();
        }
    }

    public void setCategory(FilterCategory category) {
        FilterAdapter.category = category;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Requires setCategory to have been called first; a null category throws here.
        return category.getFilters().length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFilterViewHolder((FilterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFilterViewHolder(viewGroup, viewType);
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private int position;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new FilterClickListener());
            this.nameView = (TextView) itemView.findViewById(R.id.filter_name);
            this.imageView = (ImageView) itemView.findViewById(R.id.filter_image);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        class FilterClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Unhighlights the previous selection, highlights this holder's image, and stores
                // its name before notifying the listener.
                if (lastSelectedImage != null) {
                    lastSelectedImage.setSelected(false);
                }
                lastSelectedImage = getImageView();
                lastSelectedImage.setSelected(true);
                selectedFilter = category.getFilters()[position].getName();
                filterListener.onFilterSelected(selectedFilter);
            }
        }
    }

    public interface FilterListener {
        public void onFilterSelected(String filterName);
    }
}
