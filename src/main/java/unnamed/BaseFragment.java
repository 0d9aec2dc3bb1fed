package unnamed;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
  /**
   * Each subclass decides what ready means; nothing in this class calls it.
   */
  public abstract boolean isReady();
}
