/*
 * Holds ready-made TileShape layouts as shared static instances, so every user reads the same
 * objects and arrays. As the one-row and one-column shapes show, a cell's Point x runs along the
 * width and y along the height. Spans count grid units from that corner.
 */
package unnamed;

import android.graphics.Point;

public class ShapePresets {

  /**
   * Two unit cells stacked in a 1 × 2 grid.
   */
  public static TileShape tinyPair =
      new TileShape(1, 2, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1),
          new TileShape.Cell(new Point(0, 1), 1, 1)});

  /**
   * A left column of three unit cells, two unit cells across the top right, and a 2 × 2 cell
   * filling the lower right. The six cells cover all nine units without overlap.
   */
  public static TileShape squareBlock =
      new TileShape(3, 3, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(0, 2), 1, 1), new TileShape.Cell(new Point(1, 0), 1, 1),
          new TileShape.Cell(new Point(1, 1), 2, 2), new TileShape.Cell(new Point(2, 0), 1, 1)
      });

  /**
   * A 2 × 2 cell at the top left, two unit cells below it and a full right column of three. The
   * cells cover all nine units without overlap.
   */
  public static TileShape bigL =
      new TileShape(3, 3, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 2, 2), new TileShape.Cell(new Point(0, 2), 1, 1),
          new TileShape.Cell(new Point(1, 2), 1, 1), new TileShape.Cell(new Point(2, 0), 1, 1),
          new TileShape.Cell(new Point(2, 1), 1, 1), new TileShape.Cell(new Point(2, 2), 1, 1)
      });

  /**
   * A unit cell at the top left with a 2 × 2 cell below it, plus unit cells along the rest of the
   * top row and down the right column.
   */
  public static TileShape tallT =
      new TileShape(3, 3, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 2, 2),
          new TileShape.Cell(new Point(1, 0), 1, 1), new TileShape.Cell(new Point(2, 0), 1, 1),
          new TileShape.Cell(new Point(2, 1), 1, 1), new TileShape.Cell(new Point(2, 2), 1, 1)
      });

  /**
   * Four unit cells with a four-value weights array, so getWeights returns it. Only slots 0 and 2
   * hold 0.15.
   */
  public static TileShape gappedSquare =
      new TileShape(2, 2, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(1, 0), 1, 1), new TileShape.Cell(new Point(1, 1), 1, 1)
      }, new float[] {0.15f, 0, 0.15f, 0});

  /**
   * The same cells as gappedSquare, but with 0.15 in slots 1 and 3 instead.
   */
  public static TileShape gappedSquareAlt =
      new TileShape(2, 2, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(1, 0), 1, 1), new TileShape.Cell(new Point(1, 1), 1, 1)
      }, new float[] {0, 0.15f, 0, 0.15f});

  /**
   * Two unit cells side by side in a 2 × 1 grid.
   */
  public static TileShape dominoRow =
      new TileShape(2, 1, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(1, 0), 1, 1)
      });

  public static TileShape topWideL =
      new TileShape(2, 2, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 2, 1), new TileShape.Cell(new Point(1, 0), 1, 1),
          new TileShape.Cell(new Point(1, 1), 1, 1)
      });


  public static TileShape sideWideL =
      new TileShape(2, 2, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(1, 0), 2, 1),
      });

  /**
   * The same cells as gappedSquare but without weights, so getWeights returns null.
   */
  public static TileShape plainSquare =
      new TileShape(2, 2, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(1, 0), 1, 1), new TileShape.Cell(new Point(1, 1), 1, 1)
      });

  /**
   * All nine unit cells of a 3 × 3 grid.
   */
  public static TileShape fullGrid =
      new TileShape(3, 3, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(0, 2), 1, 1), new TileShape.Cell(new Point(1, 0), 1, 1),
          new TileShape.Cell(new Point(1, 1), 1, 1), new TileShape.Cell(new Point(1, 2), 1, 1),
          new TileShape.Cell(new Point(2, 0), 1, 1), new TileShape.Cell(new Point(2, 1), 1, 1),
          new TileShape.Cell(new Point(2, 2), 1, 1)
      });

  /**
   * Three unit cells in a single row.
   */
  public static TileShape row3 =
      new TileShape(3, 1, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(1, 0), 1, 1),
          new TileShape.Cell(new Point(2, 0), 1, 1)
      });

  /**
   * Three unit cells in a single column.
   */
  public static TileShape column3 =
      new TileShape(1, 3, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(0, 2), 1, 1)
      });

  /**
   * A left column of three unit cells, a 2 × 2 cell at the top right and two unit cells under it,
   * covering all nine units.
   */
  public static TileShape wideCenter =
      new TileShape(3, 3, new TileShape.Cell[] {
          new TileShape.Cell(new Point(0, 0), 1, 1), new TileShape.Cell(new Point(0, 1), 1, 1),
          new TileShape.Cell(new Point(0, 2), 1, 1), new TileShape.Cell(new Point(1, 0), 2, 2),
          new TileShape.Cell(new Point(1, 2), 1, 1), new TileShape.Cell(new Point(2, 2), 1, 1)});
}
