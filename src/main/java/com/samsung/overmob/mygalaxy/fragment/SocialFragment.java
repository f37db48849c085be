/*
 * Builds the social-channel list: each entry of the social_names array becomes a row inflated into
 * social_list, and tapping a row opens the url at the same index of social_urls; on resume the
 * activity title is set to the social menu label.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;

/**
 * I canali social del marchio: una riga per canale, il tocco apre il suo indirizzo.
 */
public class SocialFragment extends AbsFragmentV3 {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_social, container, false);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.social_list);
		String[] names = getResources().getStringArray(R.array.social_names);
		final String[] urls = getResources().getStringArray(R.array.social_urls);
		// names and urls are paired by index, so urls needs at least as many entries as names; any
		// extra urls are ignored.
		for (int i = 0; i < names.length; i++) {
			TextView row = (TextView) inflater.inflate(R.layout.social_row, list, false);
			row.setText(names[i]);
			// Copied per iteration so that each row's listener keeps its own url.
			final String url = urls[i];
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false keeps the current task; openUrl still asks for a new task when the
					// context is not an Activity.
					ActionManagerInternal.openUrl(getActivity(), url, false);
				}
			});
			list.addView(row);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivityV3) getActivity()).changeTitle(getString(R.string.menu_social));
	}

	@Override
	public String getFragmentName() {
		return "Social";
	}
}
