/*
 * Describes a grid of width × height units and the cells placed on it. Each cell has a corner
 * Point and a span in units. An optional weights array is kept only when it has exactly four
 * values.
 */
package unnamed;

import android.graphics.Point;

/**
 * 可以作为模板布局的数据集
 */
public class TileShape {

  private int width;
  private int height;
  private float[] weights;

  public static class Cell {
    private Point position;
    private int spanWidth;
    private int spanHeight;

    public Cell(Point position, int spanWidth, int spanHeight) {
      this.position = position;
      this.spanWidth = spanWidth;
      this.spanHeight = spanHeight;
    }

    public int getSpanWidth() {
      return spanWidth;
    }

    public Point getPosition() {
      return position;
    }

    public int getSpanHeight() {
      return spanHeight;
    }
  }

  private Cell[] cells;

  public TileShape(int width, int height, Cell[] cells) {
    this.width = width;
    this.height = height;
    this.cells = cells;
  }

  public TileShape(int width, int height, Cell[] cells, float[] cellWeights) {
    this(width, height, cells);
    // Any other length leaves weights null, so getWeights returns null, just as it does after the
    // three-argument constructor.
    if (cellWeights.length == 4) {
      this.weights = cellWeights;
    }
  }

  public int getWidth() {
    return width;
  }

  public float[] getWeights() {
    return weights;
  }

  public Cell[] getCells() {
    // Returns the stored array itself, so a caller's changes affect this shape and everything
    // sharing it.
    return cells;
  }

  public int getHeight() {
    return height;
  }

}
