/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager clears the
 * row, registers a page listener and creates one tab per adapter page. Page events pass the
 * position and scroll fraction to TabStrip, which stores them and redraws, and also scroll the row
 * to follow the page. TabStrip's onDraw paints the dividers and the sliding indicator with colors
 * from the TabColorizer, and it draws neither while no colorizer is set.
 */
package com.samsung.overmob.mygalaxy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Striscia di tab scorrevole sopra un ViewPager: un tab per pagina col titolo dell'adapter,
 * l'indicatore sotto il tab selezionato e i divisori tra i tab nei colori del TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Colori per posizione dell'indicatore e dei divisori.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	/**
	 * These sizes are in dp and are converted to pixels by dp().
	 */
	private static final int INDICATOR_DP = 3;
	private static final int DIVIDER_DP = 1;
	private static final int TAB_PADDING_DP = 16;

	private final TabStrip strip;
	private ViewPager viewPager;
	private TabColorizer colorizer;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to the full width when the tabs together are narrower
		// than the scroll view.
		setFillViewport(true);
		strip = new TabStrip(context);
		// The strip is the only direct child, as HorizontalScrollView requires.
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		colorizer = tabColorizer;
		strip.invalidate();
	}

	public void setViewPager(ViewPager pager) {
		// Old tabs are removed first so that a new pager does not add its tabs after the previous
		// ones.
		strip.removeAllViews();
		viewPager = pager;
		if (pager == null)
			return;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 to 1 as the pager moves from position toward position
				// + 1.
				strip.onPageScrolled(position, positionOffset);
				scrollToTab(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				strip.onPageScrolled(position, 0f);
				scrollToTab(position, 0f);
				// Only the tab of the selected page is marked selected.
				for (int i = 0; i < strip.getChildCount(); i++)
					strip.getChildAt(i).setSelected(i == position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		populateTabStrip();
	}

	private void populateTabStrip() {
		// With no adapter the strip stays empty. Tabs reflect the adapter's page count and titles
		// at this moment only.
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null)
			return;
		int padding = dp(TAB_PADDING_DP);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setAllCaps(true);
			tab.setTextColor(Color.DKGRAY);
			tab.setPadding(padding, 0, padding, 0);
			tab.setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tab.setSelected(i == viewPager.getCurrentItem());
			strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Places the indicator under the current page before any scroll event arrives.
		strip.onPageScrolled(viewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int position, float offset) {
		View tab = strip.getChildAt(position);
		if (tab == null)
			return;
		// Example: a tab at left 200 and width 100 with offset 0.5 gives 250. At density 2 it then
		// loses 96, giving 154. The first tab at offset 0 stays at 0.
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// il tab selezionato resta un po' staccato dal bordo sinistro
		if (position > 0 || offset > 0)
			x -= dp(48);
		scrollTo(x, 0);
	}

	private int dp(int value) {
		// The result is truncated: 3 dp at density 1.5 is 4.5, which becomes 4 px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * La riga dei tab: disegna l'indicatore sotto il tab corrente (sfumando verso il successivo
	 * durante lo scorrimento) e i divisori.
	 */
	private class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private int selected;
		private float offset;

		TabStrip(Context context) {
			super(context);
			// ViewGroups skip onDraw by default, so this is needed for the indicator and dividers
			// to be painted.
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
		}

		void onPageScrolled(int position, float positionOffset) {
			selected = position;
			offset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = getChildCount();
			if (count == 0 || colorizer == null)
				return;
			int height = getHeight();
			int divider = dp(DIVIDER_DP);
			for (int i = 0; i < count - 1; i++) {
				View tab = getChildAt(i);
				paint.setColor(colorizer.getDividerColor(i));
				// Each divider is centered on the right edge of every tab except the last and
				// covers the middle half of the height.
				canvas.drawRect(tab.getRight() - divider / 2f, height / 4f, tab.getRight() + divider / 2f, height * 3 / 4f, paint);
			}
			// The min keeps the index inside the tabs if selected is past the last one.
			View tab = getChildAt(Math.min(selected, count - 1));
			float left = tab.getLeft();
			float right = tab.getRight();
			int color = colorizer.getIndicatorColor(selected);
			if (offset > 0f && selected < count - 1) {
				View next = getChildAt(selected + 1);
				// Linear interpolation toward the next tab. Example: offset 0.25, left 0 and next
				// left 100 give 25.
				left = offset * next.getLeft() + (1f - offset) * left;
				right = offset * next.getRight() + (1f - offset) * right;
				// The ratio is the offset, so the next tab's color weighs more as the scroll
				// advances.
				color = blend(colorizer.getIndicatorColor(selected + 1), color, offset);
			}
			paint.setColor(color);
			canvas.drawRect(left, height - dp(INDICATOR_DP), right, height, paint);
		}

		private int blend(int color1, int color2, float ratio) {
			float inverse = 1f - ratio;
			// Alpha is dropped, so the blended color is always opaque.
			return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
					(int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
					(int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
		}
	}
}
