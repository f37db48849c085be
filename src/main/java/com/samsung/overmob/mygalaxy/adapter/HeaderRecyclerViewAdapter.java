/*
 * Shows a fixed header view at adapter position 0 followed by one row per AbsContent in items, so
 * each adapter position is one more than its list index. onBindViewHolder fills the title and
 * teaser from HTML, loads the image asynchronously or hides its container, and tags the row with
 * its list index. Clicks read that tag back through getValueAt and ask the hosting MainActivityV3
 * to swap the main content: items of type 8 open a WebViewFragment with the item's action, and all
 * others open a DetailFragment with the item id and the row image.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

public class HeaderRecyclerViewAdapter extends RecyclerView.Adapter<HeaderRecyclerViewAdapter.ViewHolder> {
	private final TypedValue mTypedValue = new TypedValue();
	private static final int ITEM_VIEW_TYPE_HEADER = 0;
	private static final int ITEM_VIEW_TYPE_ITEM = 1;

	private final View header;

	ArrayList<AbsContent> items;

	/**
	 * items is a raw list cast to AbsContent on use; null entries are allowed and skipped when
	 * binding.
	 */
	public HeaderRecyclerViewAdapter(Context context, View header, ArrayList items) {
		this.header = header;

		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);

		this.items = items;
	}

	/**
	 * For the header holder the lookups find none of these child views; they are only used for
	 * item rows.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView mTitle;
		public final TextView mSubTitle;
		public final ImageView mImage;
		private final ViewGroup mImageLayout;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			mTitle = (TextView) view.findViewById(R.id.title);
			mSubTitle = (TextView) view.findViewById(R.id.subtitle);
			mImage = (ImageView) view.findViewById(R.id.image);
			mImageLayout = (ViewGroup) view.findViewById(R.id.image_layout);
		}
	}

	/**
	 * Takes a list index, not an adapter position.
	 */
	public AbsContent getValueAt(int position) {
		return items.get(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		if (viewType == ITEM_VIEW_TYPE_HEADER) {
			// The one header view passed to the constructor backs the single header row.
			holder = new ViewHolder(header);
		} else {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_list_item, parent, false);

			holder = new ViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (isHeader(position)) {
			return;
		}

		// Adapter position 3 maps to items index 2, because the header takes position 0.
		final int index = position - 1;
		final AbsContent item = items.get(index);
		// A null entry is left unbound.
		if (item == null)
			return;

		holder.mTitle.setText(Html.fromHtml(item.getTitle()));
		holder.mSubTitle.setText(Html.fromHtml(item.getTeaser()));

		if (item.getImage() != null) {
			LoadAsyncImage.loadImage(item.getImage(), holder.mImage);
			holder.mImageLayout.setVisibility(View.VISIBLE);
		} else
			holder.mImageLayout.setVisibility(View.GONE);

		// The tag is the list index, so the click listeners need no holder position.
		holder.mView.setTag(index);

		switch (item.getType()) {
			// Type 8 rows get the web-view listener; every other type uses the detail listener.
			case 8: // lithium content opens in the web view
				holder.mView.setOnClickListener(lithiumClickListener);
				break;

			default:
				holder.mView.setOnClickListener(defaultClickListener);
		}

	}

	@Override
	public int getItemCount() {
		// One extra row for the header, so an empty list still yields one row.
		return items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return (isHeader(position)) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
	}

	public boolean isHeader(int position) {
		return position == 0;
	}

	protected View.OnClickListener defaultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getTag() != null && v.getTag().toString() != null) {
				// setTransitionName exists only from Lollipop; the name "detail" is set on the
				// image passed along to updateMainContent.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					v.findViewById(R.id.image).setTransitionName("detail");
				}
				L.d("defaultClickListener: " + getValueAt(Integer.valueOf(v.getTag().toString())).getId());

				final Bundle b = new Bundle();
				// The id is turned into a string for the id_detail key.
				b.putString("id_detail", getValueAt(Integer.valueOf(v.getTag().toString())).getId() + "");
				((MainActivityV3) v.getContext()).updateMainContent(DetailFragment.class.getSimpleName(), b, v.findViewById(R.id.image));

			}

		}
	};

	protected View.OnClickListener lithiumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getTag() != null && v.getTag().toString() != null) {
				L.d("lithiumClickListener: " + getValueAt(Integer.valueOf(v.getTag().toString())).getAction());

				Bundle b = new Bundle();

				// The item's action string is passed as the web view URL.
				b.putString("webview_fragment_url", getValueAt(Integer.valueOf(v.getTag().toString())).getAction());

				((MainActivityV3) v.getContext()).updateMainContent(WebViewFragment.class.getSimpleName(), b);

			}

		}
	};
}
