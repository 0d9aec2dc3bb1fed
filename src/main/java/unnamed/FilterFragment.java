/*
 * Lets the user browse filter categories, pick a filter and set its strength, and reports each
 * change to the host activity through FragmentListener. The screen has two states: the category
 * list, or one category's filters with a back button. A null selectedCategory marks the list
 * state, and showCategory, showCategories and handleBackPressed move between the two states. The
 * selection and strength are static, so they persist across new instances until reset() runs.
 * onAttach must run before any listener fires, because every listener calls fragmentListener
 * directly.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jsn.viewcam.R;

public class FilterFragment extends BaseFragment {

    /**
     * Clears the category, the filter and the adapter's own state, but filterStrength keeps its
     * value. The null filter makes the next onCreateView hide the seekbar.
     */
    public static void reset() {
        selectedCategory = null;
        selectedFilter = null;

        FilterAdapter.reset();
    }

    /**
     * The host activity implements this. It receives the open category (null while the list is
     * showing), the filter name and the current strength on each change.
     */
    public interface FragmentListener {
        void onFilterChanged(FilterCategory category, String filter, int strength);
    }

    private FragmentListener fragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filters, container, false);
        titleView = (TextView) root.findViewById(R.id.title);
        categoriesRecycler = (RecyclerView) root.findViewById(R.id.recycler_view_categories);
        categoriesRecycler.setHasFixedSize(true);

        filtersRecycler = (RecyclerView)root.findViewById(R.id.recycler_view_filters);
        filtersRecycler.setHasFixedSize(true);

        categoriesLayoutManager = new LinearLayoutManager(getActivity());
        categoriesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filtersLayoutManager = new LinearLayoutManager(getActivity());
        filtersLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        categoriesRecycler.setLayoutManager(categoriesLayoutManager);
        filtersRecycler.setLayoutManager(filtersLayoutManager);

        // categories must already be filled by onCreate, since this adapter is built from that
        // list.
        categoriesAdapter = new CategoryAdapter(getActivity(), categories, new CategorySelectListener());
        filtersAdapter = new FilterAdapter(getActivity(), new FilterSelectListener());


        categoriesRecycler.setAdapter(categoriesAdapter);
        filtersRecycler.setAdapter(filtersAdapter);

        seekbarLayout = (RelativeLayout)root.findViewById(R.id.seekbar_layout);
        SeekBar seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        // The listener is attached before setProgress runs. Restoring filterStrength can therefore
        // fire onProgressChanged and notify the activity whenever the value differs from the bar's
        // current progress.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        seekBar.setProgress(filterStrength);

        // We don't want to display the seekbar for the Normal filter
        if ((selectedFilter == null || selectedFilter.equals("No Filter"))) {
            setSeekbarVisible(false);
        }

        root.findViewById(R.id.back).setOnClickListener(new BackClickListener());
        root.findViewById(R.id.apply).setOnClickListener(new ApplyClickListener());

        return root;
    }

    class ApplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Apply only closes the fragment. Each change was already sent to the activity as it
            // happened, so nothing is committed here.
            getFragmentManager().popBackStack();
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // handleBackPressed() returns true when it has just stepped back from filters to categories.
            // Only when already on categories does the fragment leave.
            if(!handleBackPressed()) {
                getFragmentManager().popBackStack();
            }
        }
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * A filter for which isPremiumFilter returns false is updated live on every progress step.
         * The others are sent only from onStopTrackingTouch once the finger lifts, so each drag
         * produces a single update for them.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(!FilterCatalog.isPremiumFilter(selectedFilter)) {
                filterStrength = progress;
                fragmentListener.onFilterChanged(selectedCategory, selectedFilter, filterStrength);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(FilterCatalog.isPremiumFilter(selectedFilter)) {
                filterStrength = seekBar.getProgress();
                fragmentListener.onFilterChanged(selectedCategory, selectedFilter, filterStrength);

            }
        }
    }

    protected LinearLayoutManager categoriesLayoutManager;
    protected LinearLayoutManager filtersLayoutManager;

    protected RecyclerView categoriesRecycler;
    protected RecyclerView filtersRecycler;

    protected CategoryAdapter categoriesAdapter;
    protected FilterAdapter filtersAdapter;

    protected List<FilterCategory> categories;
    protected RelativeLayout seekbarLayout;

    private TextView titleView;

    /**
     * These are shared by every instance and survive recreation. A null selectedCategory means the
     * category list is showing.
     */
    private static FilterCategory selectedCategory;
    /**
     * Starts as "No Filter", which onCreateView treats like null and hides the seekbar for.
     */
    private static String selectedFilter = "No Filter";
    /**
     * Default strength 50; onCreateView also uses it as the seekbar's starting position.
     */
    private static int filterStrength = 50;


    class FilterSelectListener implements FilterAdapter.FilterListener {

        @Override
        public void onFilterSelected(String filterName) {
            // Strength is left untouched, so a newly chosen filter inherits the current slider
            // value.
            selectedFilter = filterName;

            fragmentListener.onFilterChanged(selectedCategory, selectedFilter, filterStrength);
        }
    }

    class CategorySelectListener implements CategoryAdapter.CategoryListener {
        @Override
        public void onCategorySelected(FilterCategory category) {
            // Only a type-2 category that FilterCatalog reports as locked gets the dialog; every
            // other category opens at once.
            if (category.getType() == 2 &&
                    FilterCatalog.isCategoryLocked(getActivity(), category)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.you_can);

                builder.setPositiveButton(R.string.ok,new ConfirmClickListener());
                builder.setNegativeButton(R.string.cancel, new CancelClickListener());
                builder.create().show();
            } else {
                showCategory(category);
            }
        }

        class ConfirmClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlocks through FilterCatalog, then opens the store page. The flag makes
                // onResume show an unlocked category when the user returns.
                FilterCatalog.unlockFilters(getActivity());
                openMarketPage();
                filtersUnlocked = true;
            }
        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }

    /**
     * Set only by ConfirmClickListener and read in onResume.
     */
    private boolean filtersUnlocked = false;
    @Override
    public void onResume() {
        super.onResume();
        if(filtersUnlocked) {
            Toast.makeText(getActivity(), R.string.filters_unlocked, Toast.LENGTH_LONG).show();
            // Requires categories to hold at least seven entries, or get(6) throws
            // IndexOutOfBoundsException.
            showCategory(categories.get(6));
            filtersRecycler.scrollToPosition(0);
            filtersRecycler.invalidate();
        }
    }

    private void openMarketPage() {
        try {
            // An installed store app handles the market: scheme. When no activity can take it,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(goToMarket);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.couldnt_launch, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the category list before onCreateView, which hands it to CategoryAdapter.
        categories = new FilterCatalog().getCategories();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentListener. Otherwise the cast fails and the
            // rethrown ClassCastException stops the attach.
            fragmentListener = (FragmentListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the fragment no longer references the detached activity, so any listener
        // callback that arrives later would throw NullPointerException.
        fragmentListener = null;
    }

    /**
     * Called when the back button is pressed.
     *
     * If the user has selected a category for which the filters are being
     * shown, by pressing the back button we will revert to showing the categories list.
     * @return True to indicate nothing else shall be done, false to indicate that the fragment
     *          may be destroyed.
     */
    @Override
    public boolean handleBackPressed() {
        if(selectedCategory != null) {
            showCategories();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting selectedCategory to null is what makes handleBackPressed() return false on the next back
     * press.
     */
    private void showCategories() {
        selectedCategory = null;
        titleView.setText(getString(R.string.piclab_filters));
        // getView can return null when the fragment has no view, so only the visibility changes
        // are guarded. The title and scroll steps use fields set in onCreateView.
        if(getView() != null) {
            getView().findViewById(R.id.recycler_view_categories).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.filter_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.back).setVisibility(View.GONE);
        }
        filtersRecycler.scrollToPosition(0);
        filtersRecycler.invalidate();
    }

    private void showCategory(FilterCategory category) {
        selectedCategory = category;
        titleView.setText(selectedCategory.getName());
        if(getView() != null) {
            getView().findViewById(R.id.recycler_view_categories).setVisibility(View.GONE);
            getView().findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.back).setVisibility(View.VISIBLE);
        }
        // Loads this category's filters into the list. The view switching above is skipped when
        // there is no view.
        filtersAdapter.setCategory(selectedCategory);
    }

    /**
     * Sets the visibility of the seekbar used for choosing the filter strength.
     * @param visible true or false accordingly.
     */
    public void setSeekbarVisible(boolean visible) {
            // INVISIBLE keeps the seekbar's space in the layout, so hiding it does not shift the
            // surrounding views.
            seekbarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
