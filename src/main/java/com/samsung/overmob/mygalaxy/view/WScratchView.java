/*
 * Covers the view with an overlay bitmap, either a solid gray or the given bitmap scaled to fit,
 * that a finger erases. resetOverlay rebuilds the overlay and a grid of cells half a stroke wide
 * whenever the size or the bitmap changes. On each move the whole gesture path is drawn with a
 * CLEAR brush, the cells whose centers fall under the brush are marked, and the marked share is
 * reported to the callback. Scratching all hides the overlay and ignores touches.
 */
package com.samsung.overmob.mygalaxy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Strato da grattare posto sopra il risultato: un colore pieno, o la bitmap data, che il dito
 * cancella. La percentuale grattata si conta su una griglia di celle toccate dal pennello.
 */
public class WScratchView extends View {

	public interface OnScratchCallback {
		/** percentage da 0 a 100 */
		void onScratch(float percentage);

		/** fingerDetach true quando il dito si alza, false quando tocca */
		void onDetach(boolean fingerDetach);
	}

	private static final int OVERLAY_COLOR = 0xFFB0B0B0;
	private static final float STROKE_DP = 30;

	private Bitmap overlay;
	private Canvas overlayCanvas;
	private Bitmap scratchBitmap;
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Path path = new Path();
	private float lastX, lastY;
	private boolean scratchAll = false;
	private OnScratchCallback callback;

	// griglia delle celle grattate
	private boolean[] cells;
	private int cols, rows, scratched;
	private float cellSize;

	public WScratchView(Context context) {
		super(context);
		init();
	}

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Example: at density 2 the stroke is 60 px wide and each cell is 30 px.
		float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
		erasePaint.setColor(Color.TRANSPARENT);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeWidth(stroke);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		cellSize = stroke / 2;
	}

	public void setScratchBitmap(Bitmap bitmap) {
		scratchBitmap = bitmap;
		// If the view has no size yet this does nothing, and onSizeChanged builds the overlay
		// later.
		resetOverlay();
	}

	/** true scopre tutto, false rimette lo strato intero */
	public void setScratchAll(boolean scratchAll) {
		this.scratchAll = scratchAll;
		// Turning it off rebuilds the full overlay and resets the count. Turning it on only hides
		// the overlay.
		if (!scratchAll)
			resetOverlay();
		invalidate();
	}

	public void setOnScratchCallback(OnScratchCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetOverlay();
	}

	private void resetOverlay() {
		int w = getWidth(), h = getHeight();
		// With no size, overlay stays null, so drawing and touch are skipped.
		if (w <= 0 || h <= 0)
			return;
		overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlay);
		if (scratchBitmap != null)
			overlayCanvas.drawBitmap(scratchBitmap, null, new Rect(0, 0, w, h), bitmapPaint);
		else
			overlayCanvas.drawColor(OVERLAY_COLOR);
		// Ceil counts partial edge cells: a width of 100 with 30 px cells gives 4 columns.
		cols = (int) Math.ceil(w / cellSize);
		rows = (int) Math.ceil(h / cellSize);
		cells = new boolean[cols * rows];
		scratched = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!scratchAll && overlay != null)
			canvas.drawBitmap(overlay, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scratchAll || overlay == null)
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			// A press marks the cells under the finger, but pixels are only cleared from the first
			// move on.
			markCells(x, y, x, y);
			if (callback != null)
				callback.onDetach(false);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			// The path redraws from the press point on every move. Pixels already cleared stay
			// transparent.
			overlayCanvas.drawPath(path, erasePaint);
			markCells(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
			invalidate();
			if (callback != null)
				callback.onScratch(scratched * 100f / cells.length);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (callback != null)
				callback.onDetach(true);
			break;
		}
		return true;
	}

	/** segna le celle il cui centro cade sotto il pennello lungo il segmento */
	private void markCells(float x0, float y0, float x1, float y1) {
		float radius = erasePaint.getStrokeWidth() / 2;
		// Samples every half cell along the segment: 75 px with 30 px cells gives 5 steps and 6
		// points. A zero-length segment still gets two identical samples.
		int steps = Math.max(1, (int) (Math.hypot(x1 - x0, y1 - y0) / (cellSize / 2)));
		for (int s = 0; s <= steps; s++) {
			float px = x0 + (x1 - x0) * s / steps, py = y0 + (y1 - y0) * s / steps;
			// Clamping keeps indexes inside the grid for touches outside the view. Fully outside,
			// the range is empty.
			int c0 = Math.max(0, (int) ((px - radius) / cellSize)), c1 = Math.min(cols - 1, (int) ((px + radius) / cellSize));
			int r0 = Math.max(0, (int) ((py - radius) / cellSize)), r1 = Math.min(rows - 1, (int) ((py + radius) / cellSize));
			for (int r = r0; r <= r1; r++) {
				for (int c = c0; c <= c1; c++) {
					float cx = (c + 0.5f) * cellSize - px, cy = (r + 0.5f) * cellSize - py;
					// Marked cells are skipped, so each one counts once and scratched never
					// exceeds the cell count.
					if (!cells[r * cols + c] && cx * cx + cy * cy <= radius * radius) {
						cells[r * cols + c] = true;
						scratched++;
					}
				}
			}
		}
	}
}
