/*
 * Lists related catalogue articles below a fixed header in a RecyclerView. Position 0 is always
 * the header, wrapping the View passed in, and positions 1 to n map to articles 0 to n-1, so the
 * item count is one more than the list size. Each article row shows a label chosen from its
 * segment and category, plus an adapted image. Tapping a row opens CatalogueProductFragment
 * through the hosting MainActivityV3.
 */
package com.samsung.overmob.mygalaxy.adapter.catalogue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueProductFragment;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;

import java.util.List;

public class ReleatedArticleRecyclerViewAdapter extends RecyclerView.Adapter<ReleatedArticleRecyclerViewAdapter.ViewHolder> {
    private final TypedValue mTypedValue = new TypedValue();
    private List<Article> articles;
    private CatalogModel catalog;
    /**
     * View types returned by getItemViewType: 0 for the header row, 1 for every article row.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * Supplied by the caller and wrapped as it is rather than inflated.
     */
    private final View header;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ReleatedArticleRecyclerViewAdapter(Context context, View header, List<Article> items, CatalogModel catModel) {
        this.header = header;
        // Resolves selectableItemBackground into mTypedValue, following theme references because
        // of the true flag.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        articles = items;
        catalog = catModel;
    }

    /**
     * Takes a list index, not an adapter position, so it is not shifted for the header.
     */
    public Article getValueAt(int position) {
        return articles.get(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ReleatedArticleRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        // The header type wraps the supplied view; every other type inflates a fresh article row.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            vh =  new ViewHolder(header);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_product_adapter_item, parent, false);
            vh =  new ViewHolder(view);
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ReleatedArticleRecyclerViewAdapter.ViewHolder holder, int position) {
        // The header is never bound here; it shows whatever the caller put in its view.
        if (!isHeader(position)) {
            // Shift by one to skip the header: adapter position 3 reads article index 2.
            int index = position - 1;
            Article article = articles.get(index);
            if (article != null){
                // Articles in the "mobile-devices" or "fuori-catalogo" segments get the short name
                // from the catalog model, "tv" articles their name, and all others their code.
                if (article.getSegmentName() != null && (article.getSegmentName().equals("mobile-devices")
                        || article.getSegmentName().equals("fuori-catalogo"))) {
                    holder.mText.setText(article.getShortName(catalog));
                } else if (article.getCategoryName().equals("tv")) {
                    holder.mText.setText(article.name);
                } else {
                    holder.mText.setText(article.code);
                }
                // Falls back to the stub_article drawable while the image is missing.
                LoadAsyncImage.loadAdaptedImage(articles.get(index).image, holder.mImage, R.drawable.stub_article);
                // The article id is kept as the view tag and read back in the click handler as the
                // "id" string argument.
                holder.mView.setTag(articles.get(index).getId());
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag()==null || v.getTag().toString()==null)
                            return;
                        Bundle b = new Bundle();
                        b.putString("id", v.getTag().toString());

                        (( MainActivityV3)v.getContext())
                                .updateMainContent(CatalogueProductFragment.class.getSimpleName(),b);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty article list still gives a count of 1.
        return articles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * Only position 0 is the header; getItemViewType and onBindViewHolder both depend on this.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * One holder type serves both the header and the article rows; its child lookups use the ids
     * of the article row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mText;
        public final ImageView mImage;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mText = (TextView) view.findViewById(R.id.cat_item_text);
            mImage = (ImageView) view.findViewById(R.id.cat_item_image);

        }
    }
}
