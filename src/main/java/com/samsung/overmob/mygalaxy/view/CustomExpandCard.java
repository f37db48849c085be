/*
 * Builds the expanded part of a home card: one inflated text row per entry of the HomeItem list,
 * where tapping a row runs that entry's action through ActionManagerExternal.
 */
package com.samsung.overmob.mygalaxy.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.HomeItem;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;

import it.gmariotti.cardslib.library.internal.CardExpand;

/**
 * Parte espansa della card della home: una riga per elemento dell'HomeItem (titolo e sottotitolo); il tocco su una riga esegue l'azione di quell'elemento.
 */
public class CustomExpandCard extends CardExpand {

	private final HomeItem homeItem;

	public CustomExpandCard(Context context, HomeItem homeItem) {
		super(context, R.layout.card_home_expand);
		this.homeItem = homeItem;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		ViewGroup list = (ViewGroup) view;
		// Rows are rebuilt on every setup call. Clearing first keeps them from piling up when the
		// card is bound again.
		list.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		for (int i = 0; i < homeItem.getList().size(); i++) {
			AbsContent content = homeItem.getList().get(i);
			TextView row = (TextView) inflater.inflate(R.layout.card_home_expand_row, list, false);
			String teaser = content.getTeaser();
			// The teaser becomes a smaller second line only when it is neither null nor empty. The
			// joined text is parsed as HTML.
			row.setText(Html.fromHtml(content.getTitle() + (teaser == null || teaser.equals("") ? "" : "<br><small>" + teaser + "</small>")));
			// Each listener keeps its own copied index. A null action makes the tap do nothing.
			final int pos = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String action = homeItem.getAction(pos);
					if (action != null)
						ActionManagerExternal.actionManger(v.getContext(), action, homeItem.getContentAction(pos));
				}
			});
			list.addView(row);
		}
	}
}
