/*
 * Feeds one page per entry of promo.getPromotions() into a JazzyViewPager. For each page,
 * instantiateItem inflates a layout and fills it with the title, an HTML body in a WebView, a
 * thumbnail loaded asynchronously and a button that opens the entry's link through
 * ActionManagerInternal.openUrl. Each new page is registered with mJazzy under its position, and
 * isViewFromObject also matches pages that are wrapped in an OutlineContainer.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.view.JazzyViewPager;
import com.samsung.overmob.mygalaxy.view.OutlineContainer;

public class CrmPromoAdapter extends PagerAdapter {

	CrmPromotionsV3 promo;
	FragmentManager fm;
	Activity activity;
	JazzyViewPager mJazzy;

	@Override
	public int getCount() {
		// The count is read from the list on every call, so it follows the list's current size.
		return promo.getPromotions().size();
	}

	public CrmPromoAdapter(CrmPromotionsV3 promo, FragmentManager fm,
			Activity activity, JazzyViewPager mJazzy) {
		this.promo = promo;
		this.fm = fm;
		this.activity = activity;
		this.mJazzy = mJazzy;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final CrmPromotionV3 p = promo.getPromotions().get(position);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.crm_content_promo_page, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		WebView wv = (WebView) view.findViewById(R.id.crm_content_promo_wv);
		ImageView iv = (ImageView) view.findViewById(R.id.crm_content_promo_iv);
		Button btn = (Button) view.findViewById(R.id.crm_content_promo_btn);
		TextView tv = (TextView) view.findViewById(R.id.crm_content_promo_tv);

		tv.setText(Html.fromHtml(p.getTitle()));
		// With a null base URL the body is rendered as a standalone text/html string decoded as
		// UTF-8.
		wv.loadDataWithBaseURL(null, p.getHtmlBody(), "text/html", "UTF-8", null);
		LoadAsyncImage.loadImage(p.getThumbV2(), iv);
		// The link is kept in the button's tag so the listener reads it from the clicked view
		// rather than capturing the entry.
		btn.setTag(p.getLink());

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = v.getTag().toString();

				ActionManagerInternal.openUrl(activity, url, false);
			}
		});

		container.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The page view is registered with mJazzy under its position before it is returned as the
		// page key.
		mJazzy.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// When the pager wraps a page in an OutlineContainer, the page is its first child, so that
		// child is compared; otherwise the view itself is compared.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}
}
