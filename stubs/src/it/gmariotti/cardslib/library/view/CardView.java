// Stand-in for cardslib's it.gmariotti.cardslib.library.view.CardView, not served here.
// A vertical LinearLayout usable in layouts: it inflates the card's inner layout and, when the
// card has an expand part, that part below it, shown while the card is expanded. A tap on the
// card toggles the expand part and fires the card's expand/collapse listeners.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardExpand;

public class CardView extends LinearLayout {

    private Card card;
    private View expandView;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    /** Shows the card, replacing whatever was shown; null leaves the view empty. */
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        expandView = null;
        setOnClickListener(null);
        setClickable(false);
        if (card == null)
            return;
        ViewCompat.setElevation(this, card.isShadow() ? 2 * getResources().getDisplayMetrics().density : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.getInnerLayout() != 0) {
            View inner = inflater.inflate(card.getInnerLayout(), this, false);
            addView(inner);
            card.setupInnerViewElements(this, inner);
        }
        CardExpand expand = card.getCardExpand();
        if (expand != null) {
            if (expand.getInnerLayout() != 0) {
                expandView = inflater.inflate(expand.getInnerLayout(), this, false);
                addView(expandView);
                expand.setupInnerViewElements(this, expandView);
                expandView.setVisibility(card.isExpanded() ? VISIBLE : GONE);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CardView.this.card.isExpanded())
                        doCollapse();
                    else
                        doExpand();
                }
            });
        }
    }

    public void refreshCard(Card card) {
        setCard(card);
    }

    public void doExpand() {
        if (card == null || card.getCardExpand() == null || card.isExpanded())
            return;
        card.setExpanded(true);
        if (card.getOnExpandAnimatorStartListener() != null)
            card.getOnExpandAnimatorStartListener().onExpandStart(card);
        if (expandView != null)
            expandView.setVisibility(VISIBLE);
    }

    public void doCollapse() {
        if (card == null || card.getCardExpand() == null || !card.isExpanded())
            return;
        card.setExpanded(false);
        if (card.getOnCollapseAnimatorStartListener() != null)
            card.getOnCollapseAnimatorStartListener().onCollapseStart(card);
        if (expandView != null)
            expandView.setVisibility(GONE);
    }
}
