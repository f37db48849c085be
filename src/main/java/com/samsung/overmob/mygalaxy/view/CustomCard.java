package com.samsung.overmob.mygalaxy.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.structure.HomeItem;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Card della home: mostra il titolo dell'HomeItem. Le card che non si espandono eseguono al tocco
 * l'azione del loro primo elemento; quelle espandibili si aprono e le azioni stanno nelle righe
 * della parte espansa (CustomExpandCard).
 */
public class CustomCard extends Card {

	private final HomeItem homeItem;

	public CustomCard(Context context, HomeItem homeItem) {
		super(context, R.layout.card_home_inner);
		this.homeItem = homeItem;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		((TextView) view.findViewById(R.id.card_home_title)).setText(Html.fromHtml(homeItem.getTitle()));
		if (homeItem.shouldExpand())
			return;
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String action = homeItem.getAction(0);
				if (action != null)
					ActionManagerExternal.actionManger(v.getContext(), action, homeItem.getContentAction(0));
			}
		});
	}
}
