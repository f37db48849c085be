/*
 * Binds a HomeItem to a cardslib CardView and keeps the view's visibility in step with whether the
 * item can be shown. The constructor stores its inputs and builds the card at once. createCard
 * builds a card only when the item is non-null, has a title, and either has list entries or is one
 * of three special types; otherwise it hides the view and returns null. Expandable items get an
 * expand section plus animation listeners that swap the card background and forward the event to
 * an optional OnCardExpand listener. refreshCard repeats the same decision for a new item.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.content.Context;
import android.view.View;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.HomeItem;
import com.samsung.overmob.mygalaxy.view.CustomCard;
import com.samsung.overmob.mygalaxy.view.CustomExpandCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

public class CardManager {

	CardView	cardView;
	Context		context;
	HomeItem	homeItem;
	AbsContent	content;
	/**
	 * Optional listener. Because it is checked for null only when an animation starts, setting it
	 * after construction still takes effect.
	 */
	OnCardExpand onCardExpand;

	/**
	 * 
	 * @param cardView base card view da collegare alla card
	 */
	public CardManager(CardView cardView, Context context, HomeItem homeItem) {
		this.cardView = cardView;
		this.context = context;
		this.homeItem = homeItem;
		initCard();
	}


	@SuppressWarnings("boxing")
	private Card createCard() {
		// Stays null when the item cannot be shown, and initCard checks for that.
		CustomCard card = null;
		// Types 99, 100 and 98 are shown even when their item list is empty
		if (homeItem!= null && (!homeItem.getList().isEmpty() || 
				homeItem.getType()== HomeItem.TYPE_PROFILO ||
				homeItem.getType()== HomeItem.TYPE_PROMO_PEOPLE || 
				homeItem.getType() == HomeItem.TYPE_IW) 
				&& homeItem.getTitle()!= null){
			cardView.setVisibility(View.VISIBLE);
			card = new CustomCard(context,homeItem);
			if(homeItem.shouldExpand()){
				CustomExpandCard expand = new CustomExpandCard(context, homeItem);
				card.addCardExpand(expand);
			}
			if(homeItem.shouldExpand()){

				card.setOnCollapseAnimatorStartListener(new Card.OnCollapseAnimatorStartListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onCollapseStart(Card card) {
						// The background swaps when the collapse animation starts, not when it
						// ends. The expand listener mirrors this with the selected drawable.
						cardView.setBackgroundResource(R.drawable.card_bkg_not_sel);
						if(onCardExpand!=null){
							onCardExpand.onCollapse(cardView);
						}
					}
				});
				card.setOnExpandAnimatorStartListener(new Card.OnExpandAnimatorStartListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onExpandStart(Card card) {
						cardView.setBackgroundResource(R.drawable.card_bkg_sel);
						if(onCardExpand!=null){
							onCardExpand.onExpand(cardView);
						}
					}
				});					
			}
			card.setShadow(false);
		} else {
			cardView.setVisibility(View.GONE);
		}
		return card;

	}

	private void initCard() {	
		// Clears the children of a CardView that already holds a card before the new card is
		// attached.
		if (cardView.getCard() != null){
			cardView.removeAllViews();
		} 
		Card card = createCard();
		// A null card means the view was hidden, so nothing is attached.
		if(card != null){
			cardView.setCard(card);
		}

	}

	public CardView getCardView() {
		return cardView;
	}

	public void refreshCard(HomeItem homeItemN) {
		this.homeItem = homeItemN;
		// The view is rebuilt through the same checks as at construction, so a new item that fails
		// them hides the view.
		cardView.refreshCard(createCard());
	}

	public void setOnCardExpandListener(OnCardExpand listener) {
		onCardExpand = listener;

	}

	/**
	 * Both callbacks receive the managed CardView and fire at the start of the animation.
	 */
	public interface OnCardExpand {
		void onExpand(CardView cardView);
		void onCollapse(CardView cardView);
	}




}
