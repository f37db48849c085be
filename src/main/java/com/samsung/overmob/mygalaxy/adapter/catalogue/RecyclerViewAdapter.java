/*
 * Shows RecyclableItem entries as catalogue cards with a name and an asynchronously loaded image,
 * using a placeholder chosen from the item's id until the image arrives. All cards share the
 * single click listener given to the constructor. Each card's root view carries its ViewHolder as
 * tag, so that listener can reach the tapped holder from the view it receives.
 */
package com.samsung.overmob.mygalaxy.adapter.catalogue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.catalog.RecyclableItem;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * The caller's list is used directly, so its changes show up in getItemCount and binding.
     */
    private final ArrayList<? extends RecyclableItem> values;
    private final TypedValue mTypedValue = new TypedValue();
    private View.OnClickListener listener;

    public RecyclerViewAdapter(FragmentActivity context, ArrayList<? extends RecyclableItem> items, View.OnClickListener listener) {
        values = items;
        this.listener = listener;
        // The true flag makes resolveAttribute follow theme references until it reaches the final
        // value.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.catalogue_card_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecyclableItem item = getItem(position);
        holder.mText.setText(item.name);
        // The placeholder resource depends on the item id, so different items can show different
        // stubs while loading.
        LoadAsyncImage.loadImage(item.image, holder.mImage, LoadAsyncImage.getStubResId(item.getId()));
        holder.mView.setOnClickListener(listener);
        // The tag is the holder itself, not the item, so the shared listener can get at the
        // holder's views and position.
        holder.mView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public RecyclableItem getItem(int position) {
        return values.get(position);
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mText;
        public final ImageView mImage;
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mText = (TextView) view.findViewById(R.id.catalogue_item_text);
            mImage = (ImageView) view.findViewById(R.id.catalogue_item_image);
            mView = view;
        }
    }
}
