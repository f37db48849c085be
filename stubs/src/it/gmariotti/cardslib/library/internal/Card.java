// Stand-in for cardslib's it.gmariotti.cardslib.library.internal.Card, which is not served here.
// Only what the app uses: a card with an inner layout that a subclass fills in
// setupInnerViewElements, an optional expand part, a shadow flag and the expand/collapse listeners.
// CardView shows it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    public interface OnExpandAnimatorStartListener {
        void onExpandStart(Card card);
    }

    public interface OnCollapseAnimatorStartListener {
        void onCollapseStart(Card card);
    }

    protected Context mContext;
    protected int mInnerLayout;
    private CardExpand cardExpand;
    private boolean shadow = true;
    private boolean expanded;
    private OnExpandAnimatorStartListener onExpandListener;
    private OnCollapseAnimatorStartListener onCollapseListener;

    public Card(Context context) {
        this(context, 0);
    }

    /** innerLayout: the layout CardView inflates for the card's body, 0 for none. */
    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /** Called by CardView with the inflated inner layout, for a subclass to fill it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public Context getContext() {
        return mContext;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void addCardExpand(CardExpand cardExpand) {
        this.cardExpand = cardExpand;
    }

    public CardExpand getCardExpand() {
        return cardExpand;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOnExpandAnimatorStartListener(OnExpandAnimatorStartListener listener) {
        onExpandListener = listener;
    }

    public OnExpandAnimatorStartListener getOnExpandAnimatorStartListener() {
        return onExpandListener;
    }

    public void setOnCollapseAnimatorStartListener(OnCollapseAnimatorStartListener listener) {
        onCollapseListener = listener;
    }

    public OnCollapseAnimatorStartListener getOnCollapseAnimatorStartListener() {
        return onCollapseListener;
    }
}
