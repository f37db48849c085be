/*
 * Renders AbsContent items as cards showing title, HTML teaser, first tag with its color from the
 * Structure, and an image; events also show a date and an ended overlay. The list starts empty and
 * is filled or swapped as a whole through replaceItem, which triggers a full rebind. Tapping a
 * card asks the hosting MainActivityV3 to show DetailFragment for the item's id, passing the card
 * image for a shared-element transition.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.ContentEvento;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to size minus one.
     */
    public AbsContent getValueAt(int position) {
        return items.get(position);
    }

    ArrayList<AbsContent> items;
    Structure structure;

    public RecyclerViewAdapter(Context context, Structure structure) {
        this.items = new ArrayList<>();
        this.structure = structure;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eventi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AbsContent item = getValueAt(position);
        // Null entries are skipped, so the holder keeps the views from its previous binding.
        if(item==null)
            return;
        holder.mTitle.setText(item.getTitle());
        // The date row is shown only for events and set to GONE otherwise, so a recycled holder
        // does not keep a date from an earlier event.
        if(item.getType()==ContentEvento.TYPE){
            holder.mData.setVisibility(View.VISIBLE);
            holder.mData.setText(item.getFormattedDate());
        }else{
            holder.mData.setVisibility(View.GONE);
        }
        // The teaser is HTML, so it is parsed into styled text instead of being shown raw.
        holder.mContent.setText(Html.fromHtml(item.getTeaser()));
        holder.mTag.setTextColor(structure.getTagColorFromName(item.getFirstTag()));
        // The tag is shown upper-cased, e.g. "news" becomes "NEWS"; the placeholder "void" is
        // matched case-insensitively and shown as empty text, while its color is still applied
        // above and below.
        String tag = item.getFirstTag().toUpperCase();
        if (!tag.equalsIgnoreCase("void"))
            holder.mTag.setText(tag);
        else
            holder.mTag.setText("");
        holder.mTagImage.setBackgroundColor(structure.getTagColorFromName(item.getFirstTag()));
        LoadAsyncImage.loadImage(item.getImage(), holder.mImage);
        // The item id rides on the view tag; the click handler returns early when the tag is
        // missing.
        holder.mView.setTag(item.getId());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag()==null || v.getTag().toString()==null)
                    return;
                // Transition names exist only from API 21, so older devices pass the image without
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.mImage.setTransitionName("detail");
                }
                Bundle b = new Bundle();
                // Concatenating with an empty string turns the id into the string form
                // DetailFragment receives under "id_detail".
                b.putString("id_detail", "" + item.getId());
                ((MainActivityV3) holder.mView.getContext()).updateMainContent(DetailFragment.class.getSimpleName(), b, holder.mImage);
            }
        });
        // The overlay appears only for events that are over; the else branch resets it on recycled
        // holders.
        if(item.isEnded() && item.getType() == ContentEvento.TYPE){
            holder.mOverlay.setVisibility(View.VISIBLE);
        }else{
            holder.mOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the elements of the passed list into the adapter's own list, so later changes to the
     * passed list are not seen until the next call.
     */
    public void replaceItem(ArrayList<AbsContent> eventi){
        items.clear();
        items.addAll(eventi);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks each child view up once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mData;
        public final TextView mTitle;
        public final TextView mContent;
        public final TextView mTag;
        public final ImageView mImage;
        public final ImageView mTagImage;
        public final ImageView mOverlay;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mData = (TextView) view.findViewById(R.id.date);
            mTitle = (TextView) view.findViewById(R.id.title);
            mContent = (TextView) view.findViewById(R.id.content);
            mTag = (TextView) view.findViewById(R.id.tag);
            mImage = (ImageView) view.findViewById(R.id.image);
            mTagImage = (ImageView) view.findViewById(R.id.item_tag_color);
            mOverlay = (ImageView) view.findViewById(R.id.item_overlay);
        }
    }
}
