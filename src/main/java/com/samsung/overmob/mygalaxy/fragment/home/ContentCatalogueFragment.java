/*
 * Builds the catalogue landing list from the catalog that FeedHelper delivers. If the device model
 * matches an article with related ids, a synthetic entry carrying SEGMENT_FAKE_ID goes first,
 * followed by the showcase segments. Tapping a real segment opens CatalogueSegmentFragment with
 * its int id. Tapping the synthetic entry opens CatalogueProductFragment with the article id as a
 * string and open_related_article set. When OPEN_CATALOGUE_SEGMENT is among the arguments, the
 * list is never shown and the named segment opens instead.
 */
package com.samsung.overmob.mygalaxy.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.catalogue.RecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.CustomRecyclableItem;
import com.samsung.overmob.mygalaxy.data.catalog.RecyclableItem;
import com.samsung.overmob.mygalaxy.data.catalog.Segment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueHomeFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueProductFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSegmentFragment;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentCatalogueFragment extends Fragment {
	public static String OPEN_CATALOGUE_SEGMENT = "open_catalogue_segment";
	public static String TYPE_SHOP_ONLINE = "type_shop_online";
	View view;
	CatalogModel catalogModel;
	/**
	 * Marks the synthetic entry; the click handler compares each item's id to -1, so any item with
	 * id -1 takes the product branch.
	 */
	public int SEGMENT_FAKE_ID = -1;
	private RecyclerViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_content_catalogue, container, false);
		// mainLayout is assigned here and used by initUi once the data arrives.
		mainLayout = (RecyclerView) view.findViewById(R.id.catalogue_segments_list);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	public void initData() {

		FeedHelper.getInstance().retrieveCatalog(new FeedHelper.CatalogFeedListener() {

			@Override
			public void onStartSync() {
			}

			@Override
			public void onErrorSync(Exception e) {
			}

			@Override
			public void onDataReady(CatalogModel catalog) {
				// The callback may arrive after detach or during removal, when resources and the
				// host activity are not usable.
				if (isAdded() && !isRemoving()) {
					catalogModel = catalog;
					initUi(view, catalogModel);
				}
			}
		});

	}

	private RecyclerView mainLayout;

	private void initUi(View v, CatalogModel catalog) {

		mainLayout.setLayoutManager(new LinearLayoutManager(mainLayout.getContext()));
		ArrayList<RecyclableItem> item = new ArrayList<RecyclableItem>();
		// Build.MODEL is the device's model string, used as the article lookup key.
		Article a = catalog.getArticleByDeviceCode(Build.MODEL);
		if (a != null) {

			// The entry is added only when the article has at least one related id.
			if (a.getRelatedIds().size() > 0) {
				// JSONObject.put can throw JSONException; if it does, the entry is skipped and the
				// segments are still listed.
				try {
					JSONObject json = new JSONObject();
					json.put("id", SEGMENT_FAKE_ID);
					json.put("name", getResources().getString(R.string.catalogue_accessori_per_te));
					json.put("image", "http://cdn.example//web/img/various/accessori_per_te.jpg");
					// The article id stored here is read back as articleId when the entry is
					// tapped.
					item.add(new CustomRecyclableItem(json, a.getId()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		ArrayList<Segment> segment = catalog.getShowCaseSegment();
		// The segments are appended after the synthetic entry, so that entry sits at position 0
		// when present.
		for (RecyclableItem r : segment) {
			item.add(r);
		}

		adapter = new RecyclerViewAdapter(getActivity(), item, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view's tag must hold its ViewHolder; the adapter position then
				// indexes the same list built above.
				RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) v.getTag();
				int position = holder.getAdapterPosition();
				RecyclableItem selectedItem = adapter.getItem(position);

				Bundle b = new Bundle();
				if (selectedItem.getId() != SEGMENT_FAKE_ID) {

					Segment selectedSegment = (Segment) adapter.getItem(position);
					L.d("selectedSegment.getId(): " + selectedSegment.getId());
					b.putInt("id", selectedSegment.getId());

					((MainActivityV3) v.getContext()).updateMainContent(CatalogueSegmentFragment.class.getSimpleName(), b);
				} else {

					CustomRecyclableItem customItem = (CustomRecyclableItem) adapter.getItem(position);

					// The article id goes in as a string, while the segment branch puts an int
					// under the same key.
					b.putString("id", "" + customItem.articleId);
					b.putBoolean("open_related_article", true);

					((MainActivityV3) v.getContext()).updateMainContent(CatalogueProductFragment.class.getSimpleName(), b);
				}

			}
		});
		// Deep-link path: the adapter is built but never attached; the host's last fragment is
		// removed before the segment screen opens.
		Bundle b = getArguments();
		if (b != null && b.containsKey(OPEN_CATALOGUE_SEGMENT)) {
			Bundle b1 = new Bundle();
			b1.putInt("id", catalog.findSegmentIdFromIdent(b.getString(OPEN_CATALOGUE_SEGMENT)));
			// Reads the flag with this class's key and writes it under CatalogueHomeFragment's
			// key, defaulting to false.
			b1.putBoolean(CatalogueHomeFragment.TYPE_SHOP_ONLINE, b.getBoolean(TYPE_SHOP_ONLINE, false));
			((MainActivityV3) getContext()).removeLastFregment();
			((MainActivityV3) getContext()).updateMainContent(CatalogueSegmentFragment.class.getSimpleName(), b1);

		} else {
			mainLayout.setAdapter(adapter);
		}

	}

}
