/*
 * Shows filter categories in a RecyclerView, inflating one item layout per category and reporting
 * taps to a CategoryListener. The category list and listener are static fields so the static view
 * holder's click handler can reach them; each new adapter replaces them for every existing holder.
 * A holder remembers the position it was last bound to, and a tap looks up the category at that
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jsn.viewcam.R;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Static and shared by all adapters and holders; each constructor call overwrites it along
     * with the listener.
     */
    private static List<FilterCategory> categories;
    private static CategoryListener categoryListener;

    private Context context;

    public CategoryAdapter(Context context, List<FilterCategory> categories, CategoryListener listener) {
        this.context = context;
		CategoryAdapter.categories = categories;
        CategoryAdapter.categoryListener = listener;
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindCategoryViewHolder(CategoryViewHolder holder, final int position) {
        // Records the position first, so a later tap on this recycled view resolves to the
        // category now shown in it.
        holder.setPosition(position);
        FilterCategory category = categories.get(position);
        holder.getNameView().setText(category.getName());
        holder.getImageView().setImageResource(category.getIconResId());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCategoryViewHolder(viewGroup, viewType);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private int position;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the static list and listener at click time, so the tap uses whatever
                    // the most recently built adapter set.
                    categoryListener.onCategorySelected(categories.get(position));
                }
            });
            this.nameView = (TextView) itemView.findViewById(R.id.category_name);
            this.imageView = (ImageView) itemView.findViewById(R.id.category_image);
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
    }

    public interface CategoryListener {
        public void onCategorySelected(FilterCategory category);
    }
}
