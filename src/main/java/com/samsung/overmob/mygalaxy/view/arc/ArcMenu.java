package com.samsung.overmob.mygalaxy.view.arc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.R;

/**
 * Menu circolare: gli elementi stanno ai vertici di un poligono regolare attorno al centro
 * (sette elementi danno un ettagono). Chiuso, gli elementi sono raccolti e nascosti al centro;
 * switchState li apre o li chiude con un'animazione. Il menu interno sta su un raggio piu' corto
 * e disegna i raggi dal centro ai suoi punti. Un tocco al centro apre o chiude.
 */
public class ArcMenu extends ViewGroup {

	/**
	 * Avvisato a ogni apertura o chiusura del menu.
	 */
	public interface OnSwitchStateListener {
		void onSwitch();
	}

	private static final int DURATION = 300;
	private static final float INTERNAL_RADIUS = 0.55f;

	private boolean internal;
	private boolean expanded;
	private ArcMenu childArc;
	private OnSwitchStateListener onSwitchStateListener;
	private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		rayPaint.setColor(Color.LTGRAY);
		rayPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Il menu interno usa il raggio corto, punti piccoli e disegna i raggi.
	 */
	public void setInternal(boolean internal) {
		this.internal = internal;
		requestLayout();
	}

	/**
	 * Il menu interno sovrapposto: un tocco al centro passa da lui, che poi fa scattare anche
	 * questo attraverso il suo listener.
	 */
	public void setChildArc(ArcMenu child) {
		childArc = child;
	}

	public void setOnSwitchStateListener(OnSwitchStateListener listener) {
		onSwitchStateListener = listener;
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded && listener != null)
					listener.onClick(v);
			}
		});
		item.setVisibility(expanded ? VISIBLE : INVISIBLE);
		addView(item);
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Apre il menu se e' chiuso, lo chiude se e' aperto.
	 */
	public void switchState() {
		expanded = !expanded;
		for (int i = 0; i < getChildCount(); i++) {
			final View item = getChildAt(i);
			float dx = getWidth() / 2f - (item.getLeft() + item.getWidth() / 2f);
			float dy = getHeight() / 2f - (item.getTop() + item.getHeight() / 2f);
			item.animate().cancel();
			if (expanded) {
				item.setTranslationX(dx);
				item.setTranslationY(dy);
				item.setScaleX(0f);
				item.setScaleY(0f);
				item.setVisibility(VISIBLE);
				item.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
						.setStartDelay(i * 30).setDuration(DURATION).setListener(null).start();
			} else {
				item.animate().translationX(dx).translationY(dy).scaleX(0f).scaleY(0f)
						.setStartDelay(0).setDuration(DURATION).withEndAction(new Runnable() {
							@Override
							public void run() {
								if (!expanded)
									item.setVisibility(INVISIBLE);
							}
						}).start();
			}
		}
		invalidate();
		if (onSwitchStateListener != null)
			onSwitchStateListener.onSwitch();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = getResources().getDimensionPixelSize(internal ? R.dimen.arc_point_size : R.dimen.arc_item_size);
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;
		float radius = getRadius();
		for (int i = 0; i < count; i++) {
			View item = getChildAt(i);
			// primo elemento in alto, poi in senso orario
			double angle = Math.toRadians(-90 + 360.0 * i / count);
			int x = (int) (cx + radius * Math.cos(angle) - item.getMeasuredWidth() / 2f);
			int y = (int) (cy + radius * Math.sin(angle) - item.getMeasuredHeight() / 2f);
			item.layout(x, y, x + item.getMeasuredWidth(), y + item.getMeasuredHeight());
		}
	}

	private float getRadius() {
		int itemSize = getResources().getDimensionPixelSize(R.dimen.arc_item_size);
		float outer = Math.min(getWidth(), getHeight()) / 2f - itemSize * 0.75f;
		return internal ? outer * INTERNAL_RADIUS : outer;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (internal && expanded) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			for (int i = 0; i < getChildCount(); i++) {
				View item = getChildAt(i);
				canvas.drawLine(cx, cy, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f, rayPaint);
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float hub = getResources().getDimensionPixelSize(R.dimen.arc_item_size) / 2f;
		if (dx * dx + dy * dy > hub * hub)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (childArc != null)
				childArc.switchState();
			else
				switchState();
		}
		return true;
	}
}
