package unnamed;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
  /**
   * Each subclass decides what a back press does; nothing in this class calls it. True means it
   * was handled here.
   */
  public abstract boolean handleBackPressed();
}
