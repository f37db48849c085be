/*
 * Lists the catalog's showcase segments as the catalog's entry screen, optionally preceded by an
 * "accessories for you" item for the current device. onCreateView inflates the layout and requests
 * the catalog from FeedHelper. onStartSync shows the loading view, onDataReady builds the list
 * through initUi and hides it, and onErrorSync shows a network-error popup whose button goes back.
 * Clicking a segment opens CatalogueSegmentFragment with the segment's int id, while the synthetic
 * item, marked by SEGMENT_FAKE_ID, opens CatalogueProductFragment for the device's article. When
 * the arguments carry OPEN_CATALOGUE_SEGMENT, initUi skips the list and forwards straight to that
 * segment.
 */
package com.samsung.overmob.mygalaxy.fragment.catalogue;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.catalogue.RecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.CustomRecyclableItem;
import com.samsung.overmob.mygalaxy.data.catalog.RecyclableItem;
import com.samsung.overmob.mygalaxy.data.catalog.Segment;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueHomeFragment extends AbsFragmentV3 {

	/**
	 * Assigned in initUi; the click listener reads items back from it by adapter position.
	 */
	private RecyclerViewAdapter adapter;
	/**
	 * OPEN_CATALOGUE_SEGMENT holds a segment ident string. TYPE_SHOP_ONLINE holds "true" or "false"
	 * (deep links give strings), forwarded as a boolean to CatalogueSegmentFragment, which uses it to choose the title.
	 */
	public static String OPEN_CATALOGUE_SEGMENT = "open_catalogue_segment";
	public static String TYPE_SHOP_ONLINE = "type_shop_online";
	View view;

	/**
	 * Id of the synthetic accessories item. The click handler compares against it to tell that
	 * item from real segments, so no real segment may use this id, or it would be cast to
	 * CustomRecyclableItem.
	 */
	public int SEGMENT_FAKE_ID = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.catalogue_home_fragment, container, false);

		FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {
                L.d("onStartSync");
                showLoading();
            }

            @Override
            public void onDataReady(CatalogModel catalog) {
                L.d("onDataReady");
                if (isAdded() && !isRemoving()) {
                    initUi(view, catalog);
                    hideLoading();
                }
            }

            @Override
            public void onErrorSync(Exception e) {
                L.e("onErrorSync");
                // The popup is shown, and loading hidden, only while isAlive() holds.
                if (isAlive()) {

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // getActivity() returns null once the fragment is detached, hence the
                            // check before going back.
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    };
					PopupManager.catalogueNetworkError(getContext(), onClickListener);
                    hideLoading();
                }
            }
        });
		return view;
	}

	public void showLoading() {
		if (isAlive()) {
			// Posted so that the loading view's parent has been laid out and getHeight() gives its
			// real height rather than 0. isAlive is checked again because the fragment may be gone
			// by the time the runnable runs.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (isAlive()) {
						// Sizes the loading view to the full height of its parent, so it fills the
						// area the list normally occupies.
						view.findViewById(R.id.catalogue_loading).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((View) view.findViewById(R.id.catalogue_loading).getParent()).getHeight()));
						view.findViewById(R.id.catalogue_loading).setVisibility(View.VISIBLE);
						view.findViewById(R.id.catalogue_segments_list).setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void hideLoading() {
		// Acts at once, restoring the list and hiding the loading view; it does nothing before
		// onCreateView has set view.
		if (view != null) {
			view.findViewById(R.id.catalogue_loading).setVisibility(View.GONE);
			view.findViewById(R.id.catalogue_segments_list).setVisibility(View.VISIBLE);
		}
	}

	private void initUi(View view, CatalogModel catalog) {
		RecyclerView rv = (RecyclerView) view.findViewById(R.id.catalogue_segments_list);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));

        ArrayList<RecyclableItem> item = new ArrayList<>();
        // Extra "accessories for you" entry when the current device has related articles
        Article a = catalog.getArticleByDeviceCode(Build.MODEL);
        // The article matched to Build.MODEL must exist and list at least one related id;
        // otherwise the list starts directly with the segments.
        if (a != null)
        {
			if (a.getRelatedIds().size() > 0) {
				try {
					// The synthetic item gets id SEGMENT_FAKE_ID, a localized name and a fixed
					// banner image, and it carries the device article's id for the click handler.
					JSONObject json = new JSONObject();
					json.put("id", SEGMENT_FAKE_ID);
					json.put("name", getResources().getString(R.string.catalogue_accessori_per_te));
					json.put("image", "http://catalog.example//web/img/various/accessori_per_te.jpg");
					item.add(new CustomRecyclableItem(json, a.getId()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }
        // Showcase segments follow, in the order getShowCaseSegment returns them.
        ArrayList<Segment> segment = catalog.getShowCaseSegment();
        for (RecyclableItem r : segment) {
            item.add(r);
		}
        adapter = new RecyclerViewAdapter(getActivity(), item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row view carries its ViewHolder as its tag, and getAdapterPosition
                // maps that holder back to the item.
                RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) v.getTag();
                int position = holder.getAdapterPosition();
				RecyclableItem selectedItem = adapter.getItem(position);
				Bundle b = new Bundle();
				// Any item other than the synthetic one is cast to Segment and opened by its int
				// id. For example, a segment with id 12 opens CatalogueSegmentFragment with
				// "id"=12.
				if (selectedItem.getId() != SEGMENT_FAKE_ID) {
					Segment selectedSegment = (Segment) adapter.getItem(position);
					L.d("selectedSegment.getId(): " + selectedSegment.getId());
					b.putInt("id", selectedSegment.getId());
					((MainActivityV3) v.getContext()).updateMainContent(CatalogueSegmentFragment.class.getSimpleName(), b);
				}
				else
				{
					CustomRecyclableItem customItem = (CustomRecyclableItem) adapter.getItem(position);
					// Here the id is passed as a string under "id", together with
					// open_related_article=true.
					b.putString("id", "" + customItem.articleId);
					b.putBoolean("open_related_article", true);
					((MainActivityV3) v.getContext()).updateMainContent(CatalogueProductFragment.class.getSimpleName(), b);
				}
            }
        });

        Bundle b = getArguments();
		// Deep-link path: the ident is resolved to a segment id, removeLastFregment is called, and
		// the segment screen opens. The adapter is then never set on the list.
		if (b != null && b.containsKey(OPEN_CATALOGUE_SEGMENT)) {
			Bundle b1 = new Bundle();
			b1.putInt("id", catalog.findSegmentIdFromIdent(b.getString(OPEN_CATALOGUE_SEGMENT)));
			// b.get works whether the flag was stored as a String or a Boolean. String.valueOf
			// turns either into text, and parseBoolean is true only for "true" ignoring case. A
			// missing key becomes "null" and therefore false.
			b1.putBoolean(TYPE_SHOP_ONLINE, Boolean.parseBoolean(String.valueOf(b.get(TYPE_SHOP_ONLINE))));
			((MainActivityV3) getContext()).removeLastFregment();
			((MainActivityV3) getContext()).updateMainContent(CatalogueSegmentFragment.class.getSimpleName(), b1);
		} else
			rv.setAdapter(adapter);
	}

	@Override
	public String getFragmentName() {
		return "Catalogo Home";
	}

	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeTitle("Sfoglia il catalogo");
		super.onResume();
		((MainActivityV3) getActivity()).activeMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar, R.color.section_status_bar);
	}
}
