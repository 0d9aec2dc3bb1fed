/*
 * Records finger strokes as lines drawn over the view when drawing is enabled. Each finished
 * stroke is stored as a pair of its own Path and Paint, and then a fresh Path and Paint are made,
 * so later colour changes affect only the stroke in progress. onDraw repaints every stored stroke
 * and then the current one, and undo drops the newest stored stroke.
 */
package jsn.viewcam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {
	private int color = Color.GREEN;
	private Paint paint;
	private Path path;
	private boolean drawingEnabled = false;
	private boolean moved = false;
	private OnDrawListener onDrawListener;
	/**
	 * Finished strokes, oldest first; each Pair holds a Path as first and a Paint as second.
	 */
	private List<Pair> lines = new ArrayList<Pair>();

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * Runs at construction and after every finished stroke, so the new Paint takes the current
	 * color while each stored stroke keeps its own.
	 */
	private void initPaint(){
		path = new Path();

		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.default_brush_size));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void undo(){
		if(lines.size()>0){
			lines.remove(lines.size()-1);
			invalidate();
		}
	}

	public boolean canUndo(){
		return lines.size()>0;
	}

	public boolean isDrawingEnabled() {
		return drawingEnabled;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Needs at least one finished stroke: with an empty list the index is -1 and get throws;
	 * canUndo tells the caller whether one exists.
	 */
	public int getLastLineColor(){
		return ((Paint)lines.get(lines.size()-1).second).getColor();
	}

	public OnDrawListener getOnDrawListener() {
		return onDrawListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Pair line: lines) {
			canvas.drawPath((Path)line.first, (Paint)line.second);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled leaves the touch unconsumed, so other views can handle
		// it.
		if(!isDrawingEnabled()){
			return false;
		}

		boolean isHandled = false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				isHandled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				moved = true;
				path.lineTo(x, y);
				isHandled = true;
				break;
			case MotionEvent.ACTION_UP:
				// a tap without movement still leaves a visible dot
				if (!moved){
					x+=1;
				}
				path.lineTo(x, y);
				// The list now owns this path and paint; initPaint below replaces both fields so
				// the stored stroke is never drawn into again.
				lines.add(new Pair(path, paint));
				moved = false;
				initPaint();
				isHandled = true;
				break;
		}

		if(isHandled){
			invalidate();

			// The listener fires only at the end of a stroke, after that stroke has been stored.
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(onDrawListener != null){
					onDrawListener.onDrawFinished();
				}
			}
		}

		return isHandled;
	}

	/**
	 * Changes only the stroke being drawn and the strokes after it; stored strokes keep their own
	 * Paint.
	 */
	public void setColor(int color) {
		invalidate();
		this.color = color;
		paint.setColor(this.color);
	}

	public void setColor(String color){
		invalidate();
		this.color = Color.parseColor(color);
		paint.setColor(this.color);
	}

	public void setDrawingEnabled(boolean drawingEnabled) {
		this.drawingEnabled = drawingEnabled;
	}

	public void setOnDrawListener(OnDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}

	public interface OnDrawListener{
		void onDrawFinished();
	}
}
