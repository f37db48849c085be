/*
 * Binds a promotion list to a RecyclerView whose first row is a caller-supplied header view and
 * whose other rows each show one promotion, so adapter positions are shifted by one against the
 * list. Each row picks the first non-empty image among three fields and marks unread promotions.
 * On tap it hands the promotion id and the image view to MainActivityV3, which opens the detail
 * screen with a shared transition.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.fragment.user.PromoFragment;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;

/**
 * Lista delle promozioni (PromoListFragment): l'intestazione in posizione 0, poi una riga per
 * promozione con immagine, titolo e il segno delle non lette. Un tocco apre PromoFragment.
 */
public class PromoRecyclerViewAdapter extends RecyclerView.Adapter<PromoRecyclerViewAdapter.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * Cast to MainActivityV3 on each tap, so the adapter only works inside that activity.
     */
    private final Activity activity;
    private final View header;
    private final CrmPromotionsV3 promo;

    public PromoRecyclerViewAdapter(Activity activity, View header, CrmPromotionsV3 promo) {
        this.activity = activity;
        this.header = header;
        this.promo = promo;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImage;
        public final TextView mTitle;
        public final View mNew;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImage = (ImageView) view.findViewById(R.id.promo_image);
            mTitle = (TextView) view.findViewById(R.id.promo_title);
            mNew = view.findViewById(R.id.promo_new);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER)
            return new ViewHolder(header);
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position 0 is the header: returning here keeps its holder, built around the caller's
        // view, from being filled as a promotion row.
        if (position == 0)
            return;
        // la posizione 1 e' la prima promozione
        final CrmPromotionV3 item = promo.getPromotions().get(position - 1);
        holder.mTitle.setText(item.getTitle());
        holder.mNew.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);

        // Falls back from thumbV2 to thumb to the full image, treating null and "" alike: with
        // thumbV2 "" and thumb "a.jpg" the row loads "a.jpg"; if all three are empty the last
        // value is passed on unchanged.
        String image = item.getThumbV2();
        if (image == null || image.equals(""))
            image = item.getThumb();
        if (image == null || image.equals(""))
            image = item.getImage();
        LoadAsyncImage.loadImage(image, holder.mImage);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition name is set only on API 21+, where shared-element transitions
                // exist, right before the image is handed over as the shared view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.mImage.setTransitionName("detail");
                Bundle b = new Bundle();
                b.putString(PromoFragment.PROMO_ID, item.getId());
                ((MainActivityV3) activity).updateMainContent(PromoFragment.class.getSimpleName(), b, holder.mImage);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: five promotions give six rows, with positions 1 to 5
        // reading indexes 0 to 4.
        return promo.getPromotions().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }
}
