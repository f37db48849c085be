/*
 * Shows the articles of one catalogue sub-category as a grid under a collapsing toolbar. Once the
 * view exists, initData asks FeedHelper for the catalog. On success it reads the "id" argument,
 * looks up the sub-category, and initUi fills the toolbar title, the images and the RecyclerView.
 * On failure a popup sends the user back. The nested adapter binds each article to a card, and a
 * tap opens the product fragment when a connection is available. setToolbar adds the collapsing
 * app bar and installs its toolbar as the activity's action bar; initUi later looks up that
 * toolbar through the activity.
 */
package com.samsung.overmob.mygalaxy.fragment.catalogue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.samsung.overmob.mygalaxy.data.catalog.SubCategory;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CatalogueSubCategoryFragment extends AbsFragmentV3 {

    /**
     * Kept so the feed callback, which arrives later, can fill the inflated layout.
     */
    View view;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Passed as the alpha argument when the blurred header image is drawn into the background
     * view.
     */
    int BACKGROUND_IMAGE_ALPHA = 80;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        view = inflater.inflate(R.layout.catalogue_subcategory_fragment,container, false);
        return view;
    }

    public void initData(){
        FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {
            L.d("onStartSync");
            }

            @Override
            public void onDataReady(CatalogModel catalogModel) {
                L.d("onDataReady");
                // Skips all work if the fragment is no longer alive when the feed answers, because
                // initUi needs its activity, resources and view.
                if (isAlive()) {
                    Bundle inParams = getArguments();
                    if (inParams != null && inParams.containsKey("id")) {
                        // The id may arrive as an int or as a numeric String, which is how the
                        // adapter below passes article ids. getInt returns the -1 default when the
                        // key holds a String, so an "id" of "42" reads as -1 here and is then
                        // parsed to 42.
                        int id = inParams.getInt("id",-1);
                        if(id<0) {
                            id = Integer.valueOf(inParams.getString("id"));
                            L.d("CSCF str: id"+id);
                        }
                        // initUi reads the result's fields directly, so the id has to match a
                        // sub-category in the loaded catalog.
                        SubCategory subCategory = catalogModel.getSubCategoryById(id);
                        initUi(view, subCategory);
                    } else {
                        L.e("Error params empty");
                    }
                }
            }

            @Override
            public void onErrorSync(Exception exception) {
                L.d("onErrorSync");
                if (isAlive()) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing the network-error popup leaves this screen through the
                            // activity's back handling.
                            getActivity().onBackPressed();
                        }
                    };
                    PopupManager.catalogueNetworkError(CatalogueSubCategoryFragment.this.getContext(), onClickListener);
                }
            }
        });
    }

    private void initUi(View view, SubCategory subCategory) {
        L.d("subCategory: "+subCategory.articles.size());
        String titleName = subCategory.name;
        collapsingToolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(titleName);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expanded_catalogue_shadow);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        ImageView collapsingImageView = (ImageView) collapsingToolbar.findViewById(R.id.toolbar_image);
        // The stub resource passed here is derived from the sub-category id rather than being one
        // fixed drawable.
        LoadAsyncImage.loadImage(subCategory.image, collapsingImageView, LoadAsyncImage.getStubResId(subCategory.getId()));

        // Both calls target the same background ImageView: first the sub-category's imageBkg, then
        // its header image blurred with BACKGROUND_IMAGE_ALPHA.
        LoadAsyncImage.loadImage(subCategory.imageBkg, (ImageView) view.findViewById(R.id.catalogue_subcat_bkg));
        LoadAsyncImage.loadBlurredImage(subCategory.image, (ImageView) view.findViewById(R.id.catalogue_subcat_bkg), BACKGROUND_IMAGE_ALPHA );

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.catalogue_subcat_rv);
        ArrayList<Article> articles = subCategory.getShowcaseArticle();
        // The column count comes from an integer resource, so it can differ per device
        // configuration without code changes.
        rv.setLayoutManager(new GridLayoutManager(rv.getContext(), getResources().getInteger(R.integer.catalogue_prod_column)));
        rv.setAdapter(new CategoryRecyclerViewAdapter(getActivity(),  articles));
        // Tells RecyclerView that adapter changes never alter its own size, which lets it skip
        // relayout of the parent.
        rv.setHasFixedSize(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called here rather than in onCreateView so the view field is already set before the
        // catalog callback uses it.
        initData();
    }

    @Override
    public String getFragmentName() {
        return "Catalogo Lista Prod";
    }

    @Override
    public void onResume() {
        // Casts the host to MainActivityV3, so this fragment only works inside that activity;
        // activeMenu is called on every resume.
        super.onResume();

        ((MainActivityV3)getActivity()).activeMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static class CategoryRecyclerViewAdapter
            extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {

        private List<Article> articles;
        private final TypedValue mTypedValue = new TypedValue();

        public CategoryRecyclerViewAdapter(Context context, List<Article> items) {
            // Resolves the theme's selectableItemBackground into mTypedValue once, with reference
            // resolution enabled, when the adapter is built.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            // Keeps the caller's list itself, so the adapter reflects any later changes to that
            // same list.
            articles = items;
        }

        public Article getValueAt(int position) {
            return articles.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.catalogue_product_adapter_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Article article = articles.get(position);
            // Articles in the "mobile-devices" segment or the "tv" category show their name; every
            // other article shows its code. For example, segment "appliances" with category
            // "washers" shows the code. Both getters must return non-null strings here.
            if(!article.getSegmentName().equals("mobile-devices") && !article.getCategoryName().equals("tv")){
                holder.mText.setText(article.code);
            }else{
                holder.mText.setText(article.name);
            }
            LoadAsyncImage.loadAdaptedImage(article.image, holder.mImage, R.drawable.stub_article);
            // A showcase value of exactly 1 gives a white card. Any other value, 0 included, uses
            // catalogue_showcase_false_bkg.
            if (article.showcase!=1) {
                holder.mView.findViewById(R.id.cat_item_ll).setBackgroundColor(
                        holder.mView.getContext().getResources().getColor(R.color.catalogue_showcase_false_bkg));
            }else{
                holder.mView.findViewById(R.id.cat_item_ll).setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.White));
            }
            // The article id travels on the view's tag so the click listener reads the current
            // value. The listener is set again on every bind because holders are recycled across
            // positions.
            holder.mView.setTag(article.getId());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (HttpManager.isConnected(v.getContext())) {
                         Bundle b = new Bundle();
                         // The id is passed as a String, which is why onDataReady in this file
                         // also parses string ids.
                         b.putString("id", v.getTag().toString());
                         // Transition names exist only from API 21, so older devices get the
                         // fragment change without the shared-element name.
                         if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                             holder.mView.setTransitionName("catProduct");
                         }
                         ((MainActivityV3)v.getContext()).updateMainContent(CatalogueProductFragment.class.getSimpleName(), b, holder.mView);
                     }else{
                         // A null listener leaves the user on this screen after dismissing the
                         // popup.
                         PopupManager.catalogueNetworkError(v.getContext(), null);
                     }
                 }
             }
            );

        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mText;
            public final ImageView mImage;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                // Child views are looked up once per holder, not on every bind.
                mText = (TextView) view.findViewById(R.id.cat_item_text);
                mImage = (ImageView) view.findViewById(R.id.cat_item_image);
            }
        }
    }

    @Override
    public void setToolbar(View view){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with the given view as parent for layout params but not attached, then added
        // explicitly; the view must be a ViewGroup for both casts.
        AppBarLayout appBarLayout =(AppBarLayout) inflater.inflate(R.layout.toolbar_subcategory_v3, (ViewGroup) view,false);
        ((ViewGroup)view).addView(appBarLayout);
        ((MainActivityV3)getActivity()).setSupportActionBar((Toolbar) appBarLayout.findViewById(R.id.toolbar));
        ((MainActivityV3)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        ((MainActivityV3)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivityV3)getActivity()).setActionBarColor(R.color.Trasparent, R.color.section_status_bar);
        // Needed so this fragment receives options-menu callbacks, including the home-as-up item
        // configured above.
        setHasOptionsMenu(true);
    }
}
