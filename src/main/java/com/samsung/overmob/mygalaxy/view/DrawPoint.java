/*
 * Renders a horizontal row of page-indicator dots into a new ARGB bitmap and shows it on an
 * ImageView. Each public method reads the same spacing and size dimensions from the activity's
 * resources, computes the bitmap width from the dot count, and draws one circle per dot. The dot
 * at the selected index gets a distinct paint from the rest. The four methods differ in colours,
 * fill or stroke, and radius, and in how they handle more than nine dots. An OutOfMemoryError
 * while building the bitmap is logged and swallowed, leaving the view's previous drawable in
 * place.
 */
package com.samsung.overmob.mygalaxy.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.utils.L;

public class DrawPoint {

	/**
	 * Used only to resolve dimension resources on every draw call.
	 */
	Activity activity;
	/**
	 * position is the zero-based index of the highlighted dot and tot is the number of dots; with
	 * no setters, a changed page needs a new instance. A position outside 0..tot-1 matches no dot,
	 * so none is highlighted.
	 */
	int position, tot;
	/**
	 * Receives the finished bitmap, usually as its background drawable.
	 */
	ImageView point;

	public DrawPoint(Activity activity, int position, int tot, ImageView point) {
		this.activity = activity;
		this.position = position;
		this.tot = tot;
		this.point = point;
	}

	/**
	 * Grey indicator with the selected dot filled and the others drawn as rings; a tot of 0 or 1
	 * draws nothing and leaves the view untouched.
	 */
	public void draw() {
		try {
			// getDimension returns pixels as a float; the int cast truncates, so all later
			// geometry is whole pixels.
			int circleRadius = (int) activity.getResources().getDimension(R.dimen.circle_radius_big);
			int circleStrote = (int) activity.getResources().getDimension(R.dimen.circle_stroke_big);
			int bitmapHeight = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_height_big);
			int trasY = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasy_big);// trasform
																									// dimension
			int trasX = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasx_big);// trasform
																									// dimension
			int bitmapWidth = trasX * (tot + 1);
			// Caps the width at eleven steps, so long rows are squeezed into a fixed strip instead
			// of growing without bound.
			if (tot > 9) {
				bitmapWidth = trasX * 11;
			}

			// Fill paint for the selected dot.
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0xFFBAB7B0);
			p.setStyle(Style.FILL);

			// Stroke paint for the unselected dots, using the same colour at the configured stroke
			// width.
			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setColor(0xFFBAB7B0);
			p1.setStrokeWidth(circleStrote);
			p1.setStyle(Style.STROKE);
			// The allocation most likely to raise the OutOfMemoryError caught at the end.
			Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
			new Canvas(bmp);
			int trasx = trasX;

			// Compact layout for 2 to 9 dots: centres start at trasX and step by trasX, for
			// example trasX 20 and tot 4 give width 100 and centres 20, 40, 60 and 80.
			if (tot <= 9 && tot > 1) {
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius, p);
					else
						c.drawCircle(trasx, trasY, circleRadius, p1);
					trasx = trasx + trasX;
				}
				Drawable drawable = new BitmapDrawable(bmp);
				point.setBackgroundDrawable(drawable);
			} else if (tot > 1) {
				// Dense layout for more than nine dots at half radius. For example, trasX 20 and
				// tot 12 give width 220 and step 220/(12+3) = 14 under integer division, putting
				// the centres at 20, 34, … 174.
				trasx = trasX;
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius / 2, p);
					else
						c.drawCircle(trasx, trasY, circleRadius / 2, p1);
					trasx = trasx + (bitmapWidth / (tot + 3));
				}
				Drawable drawable = new BitmapDrawable(bmp);
				point.setBackgroundDrawable(drawable);
			}
		} catch (OutOfMemoryError e) {
			// Only the log and stack trace record the failure; the caller is not told.
			L.e("OutOfMemory");
			e.printStackTrace();
		}
	}

	/**
	 * White section indicator where the selected dot is a ring and the others are solid dots at
	 * four fifths of the radius. It draws only when tot is 2 to 9, and its width is not capped.
	 */
	public void drawSectionPoint() {
		try {
			int circleRadius = (int) activity.getResources().getDimension(R.dimen.circle_radius_big_section);
			int circleStrote = (int) activity.getResources().getDimension(R.dimen.circle_stroke_big_section);
			int bitmapHeight = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_height_big);
			int trasY = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasy_big);// trasform
																									// dimension
			int trasX = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasx_big);// trasform
																									// dimension
			int bitmapWidth = trasX * (tot + 1);

			// Ring paint for the selected dot.
			Paint p2 = new Paint();
			p2.setAntiAlias(true);
			p2.setColor(Color.WHITE);
			p2.setStrokeWidth(circleStrote);
			p2.setStyle(Style.STROKE);

			// Fill paint for the unselected dots; the stroke width has no effect on a FILL style.
			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setColor(Color.WHITE);
			p1.setStrokeWidth(circleStrote);
			p1.setStyle(Style.FILL);

			Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
			new Canvas(bmp);
			int trasx = trasX;

			if (tot <= 9 && tot > 1) {
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius, p2);
					else {
						// Integer shrink by one fifth, for example radius 12 becomes 12 - 2 = 10.
						int newCircleRadius = circleRadius - (circleRadius / 5);
						c.drawCircle(trasx, trasY, newCircleRadius, p1);
					}
					trasx = trasx + trasX;
				}

				Drawable drawable = new BitmapDrawable(bmp);
				point.setBackgroundDrawable(drawable);

			}
		} catch (OutOfMemoryError e) {
			L.e("OutOfMemory");
			e.printStackTrace();
		}

	}

	/**
	 * Same layout and size rules as draw(), but every dot is filled, using caller-supplied ARGB
	 * colours for the selected and unselected states.
	 */
	public void draw(int colSel, int col) {
		try {

			int circleRadius = (int) activity.getResources().getDimension(R.dimen.circle_radius_big);
			int circleStrote = (int) activity.getResources().getDimension(R.dimen.circle_stroke_big);
			int bitmapHeight = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_height_big);
			int trasY = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasy_big);// trasform
																									// dimension
			int trasX = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasx_big);// trasform
																									// dimension
			int bitmapWidth = trasX * (tot + 1);
			if (tot > 9)
				bitmapWidth = trasX * 11;

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(colSel);
			p.setStyle(Style.FILL);

			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setColor(col);
			// Both paints fill, so the two states differ only in colour.
			p1.setStyle(Style.FILL);
			Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
			new Canvas(bmp);
			int trasx = trasX;

			if (tot <= 9 && tot > 1) {
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius, p);
					else
						c.drawCircle(trasx, trasY, circleRadius, p1);
					trasx = trasx + trasX;
				}

				Drawable drawable = new BitmapDrawable(bmp);
				point.setBackgroundDrawable(drawable);

			} else if (tot > 1) {
				trasx = trasX;
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius / 2, p);
					else
						c.drawCircle(trasx, trasY, circleRadius / 2, p1);
					trasx = trasx + (bitmapWidth / (tot + 3));
				}
				Drawable drawable = new BitmapDrawable(bmp);
				point.setBackgroundDrawable(drawable);
			}
		} catch (OutOfMemoryError e) {
			L.e("OutOfMemory");
			e.printStackTrace();
		}
	}

	/**
	 * White variant of draw() with the selected dot filled and the others outlined.
	 */
	public void drawSetting() {
		try {
			int circleRadius = (int) activity.getResources().getDimension(R.dimen.circle_radius_big);
			int circleStrote = (int) activity.getResources().getDimension(R.dimen.circle_stroke_big);
			int bitmapHeight = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_height_big);
			int trasY = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasy_big);// trasform
																									// dimension
			int trasX = (int) activity.getResources().getDimension(R.dimen.circle_bitmap_trasx_big);// trasform
																									// dimension
			int bitmapWidth = trasX * (tot + 1);
			if (tot > 9)
				bitmapWidth = trasX * 11;

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.WHITE);
			p.setStyle(Style.FILL);

			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setColor(Color.WHITE);
			p1.setStrokeWidth(circleStrote);
			p1.setStyle(Style.STROKE);
			Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
			new Canvas(bmp);
			int trasx = trasX;

			if (tot <= 9 && tot > 1) {
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius, p);
					else
						c.drawCircle(trasx, trasY, circleRadius, p1);
					trasx = trasx + trasX;
				}
				Drawable drawable = new BitmapDrawable(bmp);
				// In the 2 to 9 branch the bitmap becomes the image content, while the dense
				// branch below sets it as the background.
				point.setImageDrawable(drawable);
			} else if (tot > 1) {
				trasx = trasX;
				for (int i = 0; i < tot; i++) {
					Canvas c = new Canvas(bmp);
					if (i == position)
						c.drawCircle(trasx, trasY, circleRadius / 2, p);
					else
						c.drawCircle(trasx, trasY, circleRadius / 2, p1);
					trasx = trasx + (bitmapWidth / (tot + 3));
				}
				Drawable drawable = new BitmapDrawable(bmp);
				point.setBackgroundDrawable(drawable);
			}

		} catch (OutOfMemoryError e) {
			L.e("OutOfMemory");
			e.printStackTrace();
		}
	}

}
