// Stand-in for cardslib's it.gmariotti.cardslib.library.internal.CardExpand, not served here.
// The part of a card shown when it is expanded: an inner layout that a subclass fills in
// setupInnerViewElements.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardExpand {

    protected Context mContext;
    protected int mInnerLayout;

    public CardExpand(Context context) {
        this(context, 0);
    }

    /** innerLayout: the layout CardView inflates for the expand part, 0 for none. */
    public CardExpand(Context context, int innerLayout) {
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
}
