/*
 * Runs the first-launch walkthrough as a ViewPager with one page per entry of wizard_titles. Each
 * page is inflated on demand with the title and text at the same index. The next button advances
 * one page, and on the last page it, like skip, calls closeWizard. onPageSelected swaps the button
 * label to the finish text on the last page and back to the next text elsewhere.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.fragment.user.MyLoginFragment;

/**
 * Presentazione dell'app al primo avvio senza login: alcune pagine da scorrere. Alla fine o con
 * "salta" segna il wizard come visto (prefs_wizard_checked), cosi' non si ripresenta, e apre il
 * login al suo posto.
 */
public class WizardFragment extends AbsFragmentV3 {

	public static final String PREFS_WIZARD_CHECKED = "prefs_wizard_checked";

	View view;
	ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_wizard, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final String[] titles = getResources().getStringArray(R.array.wizard_titles);
		// texts needs at least as many entries as titles, since titles alone set the page count.
		final String[] texts = getResources().getStringArray(R.array.wizard_texts);
		final Button next = (Button) view.findViewById(R.id.wizard_next);

		pager = (ViewPager) view.findViewById(R.id.wizard_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				// Each page is its own key object, because instantiateItem returns the inflated
				// view itself.
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(container.getContext()).inflate(R.layout.wizard_page, container, false);
				((TextView) page.findViewById(R.id.wizard_page_title)).setText(titles[position]);
				((TextView) page.findViewById(R.id.wizard_page_text)).setText(texts[position]);
				// The adapter must add the page to the container itself; destroyItem removes the
				// same view when the pager drops it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example with 3 titles: positions 0 and 1 show the next label, and position 2
				// shows the finish label.
				next.setText(position == titles.length - 1 ? R.string.wizard_fine : R.string.wizard_avanti);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below the last index the pager scrolls one page with animation; on the last
				// index the wizard closes.
				if (pager.getCurrentItem() < titles.length - 1)
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				else
					closeWizard();
			}
		});
		view.findViewById(R.id.wizard_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWizard();
			}
		});
	}

	/**
	 * Il wizard non si ripresenta piu': al suo posto il login, come per chi l'ha gia' visto.
	 */
	public void closeWizard() {
		// commit() writes synchronously, so the flag is stored before the fragments are swapped.
		App.getSharedPrefs().edit().putBoolean(PREFS_WIZARD_CHECKED, true).commit();
		((MainActivityV3) getActivity()).removeLastFregment();
		((MainActivityV3) getActivity()).updateMainContent(MyLoginFragment.class.getSimpleName(), null);
	}

	/**
	 * A tutto schermo, senza toolbar.
	 */
	@Override
	protected void setToolbar(View view) {
	}

	@Override
	public String getFragmentName() {
		return WizardFragment.class.getSimpleName();
	}
}
