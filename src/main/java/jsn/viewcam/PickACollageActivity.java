/*
 * Shows the fixed collage layouts in collages as a grid and opens AddPhotosActivity with the index
 * of the chosen one. The column count and cell height depend on the grid's width, which is unknown
 * before layout, so the adapter reports no items until the first global layout sets both; the
 * listener then removes itself. Cells are CollageView instances sized by the adapter's shared
 * layout params.
 */
package jsn.viewcam;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import unnamed.AnimationHelper;
import unnamed.ShapePresets;
import unnamed.TileShape;

public class PickACollageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Order matters: a grid position is sent on as the collage index, so inserting or moving an
     * entry changes which layout each index selects.
     */
    public static TileShape[] collages = {
            ShapePresets.tinyPair,
            ShapePresets.dominoRow,
            ShapePresets.topWideL,
            ShapePresets.sideWideL,
            ShapePresets.plainSquare,
            ShapePresets.fullGrid,
            ShapePresets.row3,
            ShapePresets.column3,
            ShapePresets.wideCenter,
            ShapePresets.squareBlock,
            ShapePresets.bigL,
            ShapePresets.tallT,
            ShapePresets.gappedSquare,
            ShapePresets.gappedSquareAlt
    };

    private CollageAdapter adapter;

    private int thumbnailSpacing;

    private int columnSpacing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_a_collage);

        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.collage_thumbnail_spacing);
        // Both spacings read the same dimension, so each column is allotted twice that size.
        columnSpacing = getResources().getDimensionPixelSize(R.dimen.collage_thumbnail_spacing);

        adapter = new CollageAdapter(this);

        final GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Keeps trying on each layout until a positive column count is found; a width of 0
                // gives 0 columns and the listener stays attached.
                if (adapter.getColumnCount() == 0) {
                    // Both operands are ints, so the division already truncates. Example: width
                    // 1080 and spacing 90 give 1080/180 = 6 columns and cells 1080/6 - 90 = 90
                    // pixels tall.
                    final int columnCount = (int) Math.floor(gridView.getWidth() / (thumbnailSpacing + columnSpacing));
                    if (columnCount > 0) {
                        int itemHeight = gridView.getWidth() / columnCount - columnSpacing;
                        adapter.setColumnCount(columnCount);
                        adapter.setItemHeight(itemHeight);

                        // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions
                        // use removeGlobalOnLayoutListener.
                        if (AnimationHelper.isJellyBeanOrHigher()) {
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });

        // Cancel button
        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, AddPhotosActivity.class);
        // The item id equals the position, so this is the index into collages.
        i.putExtra(AddPhotosActivity.EXTRA_COLLAGE, (int)id);

        if (AnimationHelper.isJellyBeanOrHigher()) {
            // The new screen scales up from the bounds of the tapped cell.
            startActivity(i, ActivityOptions
                    .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
        } else {
            startActivity(i);
        }
    }



    class CollageAdapter extends BaseAdapter {

        private final Context context;

        private int itemHeight = 0;

        /**
         * Zero means not yet measured; getCount returns 0 until setColumnCount has run.
         */
        private int columnCount = 0;

        private AbsListView.LayoutParams layoutParams;

        public CollageAdapter(Context context) {
            this.context = context;
            layoutParams = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);
        }

        public int getColumnCount() {
            return columnCount;
        }

        public void setItemHeight(int height) {
            // Skipping an unchanged height avoids rebuilding the params and redrawing the grid.
            if (height == itemHeight) {
                return;
            }
            itemHeight = height;
            layoutParams = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, itemHeight);
            notifyDataSetChanged();
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        @Override
        public int getCount() {
            return (getColumnCount() == 0) ? 0 : collages.length;
        }

        @Override
        public Object getItem(int position) {
            return collages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions in a static array of fixed length, so they stay stable.
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollageView cell;
            if (convertView == null) {
                cell = new CollageView(context);
                cell.setLayoutParams(layoutParams);
            } else {
                cell = (CollageView) convertView;
            }

            // Recycled cells made before setItemHeight ran still carry the old params, so they get
            // the current ones here.
            if (cell.getLayoutParams().height != itemHeight) {
                cell.setLayoutParams(layoutParams);
            }

            cell.setCollage(collages[position]);

            return cell;
        }

    }

}
