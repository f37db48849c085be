/*
 * Hosts a ViewPager as its first child and scales and fades the registered page views as the pager
 * scrolls. Callers register each page's root view by position. On every scroll callback the
 * container looks up the current and next roots, then treats their first two children as a main
 * view and a sub view. It gives each a scale, alpha and offset derived from the scroll fraction.
 * Touches on the container itself are shifted so that they reach the pager centred. All pager
 * callbacks are passed on to an optional outside listener.
 */
package com.samsung.overmob.mygalaxy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class InstantWinPagerContainer extends FrameLayout implements OnPageChangeListener {

	/**
	 * True while the pager is dragging or settling, false once it is idle.
	 */
	boolean mNeedsRedraw = false;
	/**
	 * Page root views keyed by pager position, in insertion order.
	 */
	private HashMap<Integer, View> mObjs = new LinkedHashMap<Integer, View>();
	/**
	 * Half of the container's current size, updated in onSizeChanged.
	 */
	private Point mCenter = new Point();
	/**
	 * Point of the latest ACTION_DOWN; it keeps the same offset for the move and up events that
	 * follow.
	 */
	private Point mInitialTouch = new Point();
	private ViewPager mPager;
	/**
	 * Outside listener that gets every pager callback after this container's own handling; it may
	 * be null.
	 */
	private OnPageChangeListener mListener;

	public InstantWinPagerContainer(Context context) {
		super(context);
		init();
	}

	public InstantWinPagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InstantWinPagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Lets children scaled above 1.0 draw past their bounds, and renders the container in a
	 * hardware layer.
	 */
	private void init() {
		setClipChildren(false);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	/**
	 * Whether the first child is missing or is not a ViewPager, the resulting exception is turned
	 * into an IllegalStateException with a clear message.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			mPager = (ViewPager) getChildAt(0);
			mPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre used to recentre forwarded touches.
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
			break;
		}

		// forward touches on the container to the pager as if they started at its center
		ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
		// offsetLocation changed the event in place, so the pager receives the shifted
		// coordinates.
		return mPager.dispatchTouchEvent(ev);
	}

	/**
	 * Styles the page at position, which is leaving, and the one at position + 1, which is
	 * arriving, from positionOffset in the range 0 to 1. It then notifies the outside listener.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		View currentView = findViewFromObject(position);
		View currentSubView = findViewFromObject(position);
		if (currentView != null) {
			// Each registered root must be a ViewGroup with children at index 0 (main) and 1
			// (sub), because the sub view's visibility is read without a null check.
			currentView = ((ViewGroup) findViewFromObject(position)).getChildAt(0);
			currentSubView = ((ViewGroup) findViewFromObject(position)).getChildAt(1);
		}

		View nextView = findViewFromObject(position + 1);
		View nextSubView = findViewFromObject(position + 1);
		if (nextView != null) {
			nextView = ((ViewGroup) findViewFromObject(position + 1)).getChildAt(0);
			nextSubView = ((ViewGroup) findViewFromObject(position + 1)).getChildAt(1);
		}

		boolean in = false;
		float ZOOM_MAX_0 = 0.0f;
		float ZOOM_MAX_1 = 0.0f;
		float ZOOM_MAX_01 = 0.0f;
		float ZOOM_MAX_11 = 0.0f;
		// In landscape every zoom stays 0, so all four scales are 1 and only alpha changes.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ZOOM_MAX_0 = ZOOM_MAX_1 = (float) 0.6;
			ZOOM_MAX_01 = ZOOM_MAX_11 = (float) 0.3;

			getResources().getDisplayMetrics();
		}

		// With in false and zoom 0.6, mScale1 runs from 1.6 at offset 0 to 1.0 at offset 1, and
		// mScale0 runs the other way, from 1.0 to 1.6.
		float mScale0 = in ? ZOOM_MAX_0 + (1 - ZOOM_MAX_0) * (1 - positionOffset) : 1 + ZOOM_MAX_0
				- (1 - positionOffset) * ZOOM_MAX_0;
		float mScale1 = in ? ZOOM_MAX_1 + (1 - ZOOM_MAX_1) * positionOffset : 1 + ZOOM_MAX_1 - ZOOM_MAX_1 * positionOffset;
		float mScale01 = in ? ZOOM_MAX_01 + (1 - ZOOM_MAX_01) * (1 - positionOffset) : 1 + ZOOM_MAX_01
				- (1 - positionOffset) * ZOOM_MAX_01;
		float mScale11 = in ? ZOOM_MAX_11 + (1 - ZOOM_MAX_11) * positionOffset : 1 + ZOOM_MAX_11 - ZOOM_MAX_11 * positionOffset;

		if (currentView != null) {
			ViewHelper.setPivotX(currentView, currentView.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(currentView, currentView.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(currentView, mScale1);
			ViewHelper.setScaleY(currentView, mScale1);
			// The leaving main view fades from 1.0 to 0.5 as the offset goes from 0 to 1.
			ViewHelper.setAlpha(currentView, 1 - (positionOffset / 2));
			if (currentSubView.getVisibility() == View.VISIBLE) {
				ViewHelper.setPivotX(currentSubView, currentSubView.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(currentSubView, currentSubView.getMeasuredHeight() * 0.5f);
				ViewHelper.setScaleX(currentSubView, mScale11);
				ViewHelper.setScaleY(currentSubView, mScale11);
				// Moves the sub view down by an eighth of the main view's scaled height, for
				// example 400 px at scale 1.6 gives 80 px.
				ViewHelper.setTranslationY(currentSubView, (currentView.getMeasuredHeight() * mScale1) / 8);
				// Works out to 1 - 0.9 × offset, fading the leaving sub view from 1.0 to 0.1.
				ViewHelper.setAlpha(currentSubView, 1 - ((positionOffset / 100) * 90));
			}
		}

		if (nextView != null) {
			ViewHelper.setPivotX(nextView, nextView.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(nextView, nextView.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(nextView, mScale0);
			ViewHelper.setScaleY(nextView, mScale0);
			// The arriving main view's alpha mirrors the leaving one, rising from 0.5 to 1.0.
			ViewHelper.setAlpha(nextView, (float) (0.5 + (positionOffset / 2)));

			if (nextSubView.getVisibility() == View.VISIBLE) {
				ViewHelper.setPivotX(nextSubView, nextSubView.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(nextSubView, nextSubView.getMeasuredHeight() * 0.5f);
				ViewHelper.setScaleX(nextSubView, mScale01);
				ViewHelper.setScaleY(nextSubView, mScale01);
				ViewHelper.setTranslationY(nextSubView, (nextView.getMeasuredHeight() * mScale0) / 8);
				// The arriving sub view's alpha rises from 0.1 to 1.0, the reverse of the leaving
				// sub view.
				ViewHelper.setAlpha(nextSubView, 0.1f + ((positionOffset / 100) * 90));
			}
		}

		// Passed on after styling, so the listener sees the views already transformed.
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	public View findViewFromObject(int position) {
		// Returns null for any position with no registered view.
		return mObjs.containsKey(position) ? mObjs.get(position) : null;
	}

	public void setObjectForPosition(View obj, int position) {
		// Registering a position again replaces its previous view.
		mObjs.put(position, obj);
	}

	public void destroy() {
		// Drops all registered views; scroll styling does nothing until views are registered
		// again.
		mObjs.clear();
	}
}
