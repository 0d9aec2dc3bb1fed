/*
 * Contract for an overlay that builds an inner view, can be removed, and carries one color value.
 */
package unnamed;

import android.view.View;

public interface ColorableOverlay {

  public void createView();

  public boolean isEditing();

  public void remove();

  public int getColor();

  public View getInsideView();

  public void setColor(int color);
}
