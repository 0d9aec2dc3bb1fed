/*
 * Offers brightness, contrast, blur, saturation and exposure sliders plus a rotate/flip tab, and
 * sends each change to the host activity as a name and an integer through AdjustmentListener.
 * Tapping a tab selects an adjustment by the tab's child position. That index picks the label, the
 * stored slider value, and whether the seekbar or the rotate/flip buttons are shown. Slider values
 * live in a static array, so they survive leaving and reopening the screen.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jsn.viewcam.R;

public class ImageAdjustmentFragment extends BaseFragment {

    /**
     * Holds one stored value per slider, indexed like adjustmentNames: Brightness 50, Contrast 38,
     * Blur 0, Saturation 50, Exposure 50. Index 5 (rotate/flip) has no entry because it never uses
     * the seekbar.
     */
    private static int[] adjustmentValues = new int[] {50, 38, 0, 50, 50};
    /**
     * The order must match the order of children in adjustment_buttons_layout, since a tab's child
     * index picks its name. These names are also the keys sent to the listener.
     */
    protected static String[] adjustmentNames;
    private AdjustmentListener adjustmentListener;

    @Override
    public boolean handleBackPressed() {
        // Always returns false, so the back button always pops this fragment.
        return false;
    }

    public interface AdjustmentListener {
        void onAdjustmentChanged(String adjustment, int val);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            adjustmentListener = (AdjustmentListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          // getString needs an attached fragment, which is why the array is built here rather than
          // in a static initializer.
          adjustmentNames= new String[]{"Brightness", "Contrast",
                "Blur", "Saturation", "Exposure", getString(R.string.rotate_flip)};

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_adjustment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adjustmentListener = null;
    }

    /**
     * Holds the child index of the selected tab, from 0 to 5. It starts at 0 and only
     * AdjustmentTabClickListener changes it.
     */
    private int selectedAdjustment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View.OnClickListener tabClickListener = new AdjustmentTabClickListener();

        // Registration order does not matter here: each tab's index comes from its position in the
        // layout, not from the order of these calls.
        view.findViewById(R.id.brightness).setOnClickListener(tabClickListener);
        view.findViewById(R.id.contrast).setOnClickListener(tabClickListener);
        view.findViewById(R.id.blur).setOnClickListener(tabClickListener);
        view.findViewById(R.id.exposure).setOnClickListener(tabClickListener);
        view.findViewById(R.id.saturation).setOnClickListener(tabClickListener);
        view.findViewById(R.id.rotate_flip).setOnClickListener(tabClickListener);

        // Calling the listener directly selects Brightness, setting selectedAdjustment, the tab
        // colors and the label before the seekbar is configured below.
        tabClickListener.onClick(view.findViewById(R.id.brightness));


        view.findViewById(R.id.flip_horizontal).setOnClickListener(new FlipHorizontalClickListener());
        view.findViewById(R.id.flip_vertical).setOnClickListener(new FlipVerticalClickListener());
        view.findViewById(R.id.rotate_left).setOnClickListener(new RotateLeftClickListener());
        view.findViewById(R.id.rotate_right).setOnClickListener(new RotateRightClickListener());

        view.findViewById(R.id.back).setOnClickListener(new BackClickListener());

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new AdjustmentSeekBarListener());
        // Restores the selected adjustment's stored value. The listener is already attached, so
        // any change from the bar's current progress is reported to the activity.
        seekBar.setProgress(adjustmentValues[selectedAdjustment]);
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(!handleBackPressed()) {
                getFragmentManager().popBackStack();
            }
        }
    }

    class RotateRightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // For rotation, 1 means right and 0 means left.
            adjustmentListener.onAdjustmentChanged("Rotation", 1);
        }
    }

    class RotateLeftClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            adjustmentListener.onAdjustmentChanged("Rotation", 0);
        }
    }

    class FlipVerticalClickListener implements  View.OnClickListener {

        @Override
        public void onClick(View v) {
            // For flip, 1 means vertical and 0 (below) means horizontal.
            adjustmentListener.onAdjustmentChanged("Flip", 1);
        }
    }

    class FlipHorizontalClickListener implements  View.OnClickListener {

        @Override
        public void onClick(View v) {
            adjustmentListener.onAdjustmentChanged("Flip", 0);
        }
    }

    class AdjustmentSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The value is stored before the listener is notified, so switching tabs and back
            // restores it. The listener receives this same progress.
            adjustmentValues[selectedAdjustment] = progress;
            adjustmentListener.onAdjustmentChanged(adjustmentNames[selectedAdjustment], seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class AdjustmentTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Walks every tab child. Each child must be a RelativeLayout, or the cast throws
            // ClassCastException.
            LinearLayout tabs = (LinearLayout) getView().findViewById(R.id.adjustment_buttons_layout);

            for(int i=0; i<tabs.getChildCount(); i++) {
                RelativeLayout tab = (RelativeLayout) tabs.getChildAt(i);

                int color;

                // Tabs are matched by view id. The matching tab's index becomes selectedAdjustment
                // and gets the selected background color; every other tab gets the unselected one.
                if(tab.getId() == v.getId()) {
                    selectedAdjustment = i;
                    color = Color.parseColor("#111418");
                    TextView adjustmentLabelText = (TextView)getView().findViewById(R.id.adjustment_label);
                    adjustmentLabelText.setText(adjustmentNames[i]);
                } else {
                    color = Color.parseColor("#1F252A");
                }

                tab.setBackgroundColor(color);
            }

            // Index 5 is the rotate/flip tab, which hides the seekbar and shows the rotate/flip
            // buttons. Any other index restores its stored value, which fires onProgressChanged
            // and reports it again whenever it differs from the current progress.
            if(selectedAdjustment == 5) {
                getView().findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.rotate_flip_buttons).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.rotate_flip_buttons).setVisibility(View.GONE);

                SeekBar seekBar = (SeekBar) getView().findViewById(R.id.seek_bar);
                seekBar.setProgress(adjustmentValues[selectedAdjustment]);
            }
        }
    }
}
