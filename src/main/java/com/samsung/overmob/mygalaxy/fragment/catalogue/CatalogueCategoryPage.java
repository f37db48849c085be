/*
 * Shows the subcategories of one catalog category as a vertical list inside a page of a segment's
 * pager. onCreateView inflates the layout and initData asks FeedHelper for the catalog. When the
 * listener delivers it and the fragment is still attached, the category whose int id came in the
 * arguments under "id" is looked up, and its subcategories go to initUi. initUi binds
 * CategoryRecyclerViewAdapter, whose row clicks ask MainActivityV3 to open either the profiling
 * screen or the subcategory screen. It also attaches a HidingScrollListener that shows or hides
 * the floating menu of the parent given through setParent.
 */
package com.samsung.overmob.mygalaxy.fragment.catalogue;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.Category;
import com.samsung.overmob.mygalaxy.data.catalog.SubCategory;
import com.samsung.overmob.mygalaxy.listener.HidingScrollListener;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

public class CatalogueCategoryPage extends Fragment {

    View view;
    /**
     * Segment fragment whose floating menu this page's scrolling toggles; it stays null until
     * setParent is called, and every use is guarded against null.
     */
    CatalogueSegmentFragment parent = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the view field because the catalog callback later builds the list from this
        // field, not from the v argument of initData.
        view  = inflater.inflate(R.layout.catalogue_category, null, false);
        initData(view);
        return view;
    }

    public void initData(final View v)
    {
        FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {
                L.d("onStartSync");
            }

            @Override
            public void onDataReady(final CatalogModel catalog) {
                L.d("onDataReady");
                // The catalog can arrive after the page is detached or while it is being removed;
                // the result is then dropped instead of touching arguments or views of a dead
                // page.
                if (CatalogueCategoryPage.this.isAdded() && !CatalogueCategoryPage.this.isRemoving())
                {
                    Bundle inParams =  getArguments();
                    // Without an "id" argument nothing is shown and only an error is logged.
                    if (inParams != null && inParams.containsKey("id"))
                    {
                        Category category = catalog.getCategoryById(inParams.getInt("id"));
                        ArrayList<SubCategory> subCategories = category.subCategories;
                        initUi(view, subCategories);
                    }
                    else
                    {
                        L.e("Error params empty");
                    }
                }
            }

            @Override
            public void onErrorSync(Exception e) {
                L.d("onErrorSync");
            }
        });
    }

    public void initUi(View view, ArrayList<SubCategory> subCategories)
    {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.catalogue_cat_list);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // The activity supplies the theme that the adapter resolves selectableItemBackground
        // against.
        rv.setAdapter(new CategoryRecyclerViewAdapter(getActivity(),
                subCategories));
        // HidingScrollListener decides from the scrolling when to call onHide and onShow. Each of
        // them forwards to the parent's showCatalogueFab, which ignores a request for the state it
        // is already in.
        rv.setOnScrollListener(new HidingScrollListener() {

            @Override
            public void onHide() {


                if (parent != null)
                {
                    parent.showCatalogueFab(false);
                }
                // getParentFragment() is dereferenced for the log, so this relies on the page
                // being hosted as a child fragment.
                L.d("FRAG"+getParentFragment().toString());
            }

            @Override
            public void onShow() {
                if (parent != null)
                {
                    parent.showCatalogueFab(true);
                }
                L.d("FRAG"+getParentFragment().toString());
            }
        });
    }

    /**
     * Adapter over a list of SubCategory, one row per entry; the list is held by reference, so
     * getItemCount and the click handlers read it as it is when they run.
     */
    public static class CategoryRecyclerViewAdapter
            extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        private ArrayList<SubCategory> subCategories;

        public CategoryRecyclerViewAdapter(Context context, ArrayList<SubCategory> subCategories) {
            // Resolved once at construction, so the context passed in must be non-null.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            this.subCategories = subCategories;
        }

        public SubCategory getValueAt(int position) {
            return subCategories.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.catalogue_category_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            SubCategory sc = subCategories.get(position);

            ((TextView) holder.mView.findViewById(R.id.catalogue_item_text)).setText(sc.name);

            // Passes LoadAsyncImage a stub resource chosen from the subcategory id, together with
            // the image source and the target view.
            LoadAsyncImage.loadImage(sc.image, holder.mImage, LoadAsyncImage.getStubResId(sc.getId()));
            
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when the row was bound. The entry with
                    // ident "di-che-samsung-sei" leads to the profiling fragment; every other
                    // entry opens CatalogueSubCategoryFragment with its id.
                    if (subCategories.get(position).ident.equals("di-che-samsung-sei"))
                    {
                        ((MainActivityV3)v.getContext()).updateMainContent(ProfilazioneFragment.class.getSimpleName());
                    }
                    else {
                        Bundle b = new Bundle();
                        // The id goes as an int under "id", together with the image view used for
                        // the shared-element transition.
                        b.putInt("id", subCategories.get(position).getId());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Shared element transition name, Lollipop and above only
                            holder.mImage.setTransitionName("catBanner");
                        }

                        ((MainActivityV3) v.getContext()).updateMainContent(CatalogueSubCategoryFragment.class.getSimpleName(), b, holder.mImage);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return subCategories.size();
        }

        /**
         * Looks up the row's text and image views once per inflated row, so binding and the
         * transition can reach them directly.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mText;
            public final ImageView mImage;


            public ViewHolder(View view) {
                super(view);
                mText = (TextView) view.findViewById(R.id.catalogue_item_text);
                mImage = (ImageView) view.findViewById(R.id.catalogue_item_image);
                mView = view;
            }

        }
    }

    /**
     * Links the page to the segment fragment whose floating menu it drives; until this call,
     * scrolling only logs.
     */
    public void setParent(CatalogueSegmentFragment parent) {
        this.parent = parent;
    }
}
