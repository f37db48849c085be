/*
 * Shows two arc menus built from parallel drawable arrays, an icon arc and an inner arc of points,
 * once FeedHelper has delivered the structure. Switching the point arc also switches the icon arc,
 * so both open and close together, and the point arc is opened on the next message if the fragment
 * is visible. Tapping item i in either arc opens EcosistemaTabFragment at page i after a 250 ms
 * delay.
 */
package com.samsung.overmob.mygalaxy.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.ecosistema.EcosistemaTabFragment;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.view.arc.ArcMenu;

public class ContentEcosistemaFragment extends Fragment {
	/**
	 * Seven icons whose order matches EcosistemaPage's positions 0–6; an item's index becomes the
	 * pager position.
	 */
	private static final int[] ITEM_DRAWABLES_ICON = new int[] { R.drawable.eco_gear, R.drawable.eco_vr, R.drawable.eco_audio, R.drawable.eco_tv,
			R.drawable.eco_ac, R.drawable.eco_lava, R.drawable.eco_tablet };
	/**
	 * Same length as the icon array, so both arcs have seven items with matching indices.
	 */
	private static final int[] ITEM_DRAWABLES_RAY = new int[] { R.drawable.eco_point, R.drawable.eco_point, R.drawable.eco_point, R.drawable.eco_point,
			R.drawable.eco_point, R.drawable.eco_point, R.drawable.eco_point,};
	private static final String PARAM_ECO_ID = "eco_id";
	
	View view;
	ArcMenu ecoArcIcon;
	ArcMenu ecoArcRay;
	Structure structure;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_content_ecosistema, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	
	public void initData() {
		FeedHelper.getInstance().retrieveStructure(true, new FeedHelper.StructureFeedListener() {

			@Override
			public void onStartSync() {
			}

			@Override
			public void onErrorSync(Exception e, int errCode) {
			}

			@Override
			public void onDataReady(Structure structure) {
				// Building the menus waits for the data, and it is skipped if the fragment has
				// been detached or is being removed.
				if(isAdded() && !isRemoving()) {
					ContentEcosistemaFragment.this.structure = structure;
					initUi();
				}
			}
		});

	}
	
	private void initUi() {
		
		ecoArcIcon = (ArcMenu) view.findViewById(R.id.eco_arc);
		ecoArcRay  = (ArcMenu) view.findViewById(R.id.eco_arc_ray);
		ecoArcRay.setInternal(true);
		ecoArcIcon.setChildArc(ecoArcRay);
		initArcMenu(ecoArcIcon, ITEM_DRAWABLES_ICON);
		initArcMenu(ecoArcRay, ITEM_DRAWABLES_RAY);
		// Forwarding the switch keeps the icon arc in step with the point arc.
		ecoArcRay.setOnSwitchStateListener(new ArcMenu.OnSwitchStateListener() {
			@Override
			public void onSwitch() {
				// Switch the back arc menu too
				ecoArcIcon.switchState();
			}
		});
		
		if(isVisible()) {
			// Posting defers the opening until the view's queued work has run.
			view.post(new Runnable() {

				@Override
				public void run() {
					openHeptagon();
				}
			});

		}
		
	}
	
	
	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(getContext());
			item.setImageResource(itemDrawables[i]);

			// Final copy of the index captured by the listener; e.g. the third item sends "2".
			final int position = i;
			menu.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time the 250 ms delay has passed the fragment may be gone, so the
					// guard checks attachment again.
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(!isRemoving() && isAdded()){
								Bundle b = new Bundle();
								// Stored as a string because EcosistemaTabFragment parses it with
								// Integer.parseInt.
								b.putString(EcosistemaTabFragment.PAGER_POSITION, "" + position);
								((MainActivityV3) getActivity()).updateMainContent(EcosistemaTabFragment.class.getSimpleName(), b);
							}
						}
					}, 250);
					
				}
			});

		}
	}
	
	
	public void openHeptagon() {
		if(view != null && isAdded() && !isRemoving() && ecoArcRay != null){
			// switchState toggles, so it is called only when the arc is collapsed; otherwise it
			// would close an already-open arc.
			if(!ecoArcRay.isExpanded()){
				ecoArcRay.switchState();
			}
		}

		
	}

}
