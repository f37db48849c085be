/*
 * Shows the catalogue detail screen for one article: it loads the catalog, resolves the article
 * from the fragment arguments ("id" or "code"), fetches its base model and builds the page from
 * it. initUi fills the gallery pager, the color, size and memory selectors, the feature, specs and
 * document cards, the related-article slots and the promo pager. Each option button asks the
 * article for a matching model, and the result goes back through selectModel, which rebuilds the
 * same views. The fields view, modelColor, modelMemory and modelSize are shared between these
 * builders, so the order in which options are built matters. Loading and error callbacks check
 * isAlive before touching views, because they can arrive after the fragment is gone.
 */
package com.samsung.overmob.mygalaxy.fragment.catalogue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.catalogue.ReleatedArticleRecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.ArticleOption;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.Mod;
import com.samsung.overmob.mygalaxy.data.catalog.ModelFeature;
import com.samsung.overmob.mygalaxy.data.catalog.ModelOption;
import com.samsung.overmob.mygalaxy.data.catalog.ModelSpecs;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.PdfFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;
import com.samsung.overmob.mygalaxy.utils.MyAnimation;
import com.samsung.overmob.mygalaxy.view.DrawPoint;

import java.io.File;
import java.util.ArrayList;

/**
 * Product detail fragment; the inner listener classes and the two pager adapters below exist only
 * to serve it.
 */
public class CatalogueProductFragment extends AbsFragmentV3 {


    /**
     * Found in the activity layout, not in this fragment's view, because setToolbar adds the
     * collapsing toolbar to the activity's content.
     */
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Stays empty until initUi runs, so an onResume that happens before the model arrives sets an
     * empty title.
     */
    String titleName = "";

    /**
     * Root of the inflated layout; most lookups go through it, and hideLoading checks it for null.
     */
    View view;
    /**
     * Kept as fields so the anonymous Dialog subclasses can reach their own views and dismiss
     * themselves from the close button listener.
     */
    Dialog specsDialog, featureDialog;
    /**
     * Values of the options the current model matches, recorded while the selector buttons are
     * built and read by the later buttons to form combined option queries.
     */
    String modelColor = null, modelSize = null, modelMemory = null;
    /**
     * Gallery URLs of the current model, shared by the pager adapter and the page-change listener
     * that redraws the dots.
     */
    ArrayList<String> image;

    /**
     * Argument key; when true, the related-article grid opens as soon as the UI is built, and back
     * navigation skips the grid-hiding step.
     */
    public static final String OPEN_RELATED_ARTICLE = "open_related_article";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is kept in the view field because the async callbacks and click handlers look
        // up their targets through it, not through getView.
        view = inflater.inflate(R.layout.catalogue_product_fragment, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The promo area starts collapsed and only expands later, if showRelatedPromo finds
        // matching promotions.
        MyAnimation.collapse(view.findViewById(R.id.catalogue_promo_rl));
        collapsingToolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
        // The toolbar reference must be set before initData, since initUi sets the title on it.
        initData();
    }

    /**
     * Two-stage load: the catalog comes first, then the article's base model is fetched from it,
     * and only then is the UI built in selectModel.
     */
    public void initData() {
        FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {
                // The loading overlay stays until the model arrives or an error occurs;
                // hideLoading is called on both paths.
                showLoading();
                L.d("onStartSync");
            }

            @Override
            public void onDataReady(final CatalogModel catalog) {
                // The fragment may already be detached when the catalog arrives; in that case
                // nothing is done.
                if (!isAlive()) return;

                L.d("onDataReady");
                Bundle inParams = getArguments();


                // With no arguments, nothing is loaded and the loading overlay set by onStartSync
                // stays visible; only an error is logged.
                if (inParams != null) {
                    int id = -1;
                    // "id" has priority over "code". A non-numeric id throws
                    // NumberFormatException, and a code with no matching article fails when getId
                    // is called on the lookup result; both are caught here.
                    try {
                        if (inParams.containsKey("id")) {
                            id = Integer.parseInt(inParams.getString("id"));
                        } else if (inParams.containsKey("code")) {
                            id = catalog.getArticleByDeviceCode(inParams.getString("code")).getId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((MainActivityV3) getActivity()).removeLastFregment();
                        return;
                    }
                    // If neither key is present, id is still -1 when this lookup runs.
                    catalog.getArticleById(id).getBaseModel(new FeedHelper.ModelFeedListener() {
                        @Override
                        public void onStartSync() {
                        }

                        @Override
                        public void onDataReady(Mod model) {
                            if (!isAlive()) return;

                            // The overlay is hidden before the UI is built, so the model's content
                            // appears once the overlay is gone.
                            hideLoading();
                            selectModel(catalog, model);
                        }

                        @Override
                        public void onArticleError() {
                            if (!isAlive()) return;

                            // The dialog's button closes this fragment, because there is no
                            // article to show.
                            PopupManager.genericAlertDialog(getContext(),
                                    getString(R.string.dialog_generic_mysamsung),
                                    getString(R.string.dialog_article_not_present),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((MainActivityV3) getActivity()).removeLastFregment();
                                        }
                                    });
                        }

                        @Override
                        public void onErrorSync(Exception e) {
                            // Logged before the isAlive check, so the failure is recorded even
                            // when the fragment is gone.
                            L.d("onErrorSync");
                            if (!isAlive()) return;

                            hideLoading();
                            onSyncError();
                        }
                    });
                } else {
                    L.e("Error params empty");
                }
            }

            @Override
            public void onErrorSync(Exception e) {
                L.d("onErrorSync");
                if (!isAlive()) return;

                hideLoading();
                onSyncError();
            }
        });
    }

    /**
     * Shows the catalogue network error popup; its button triggers the activity's back navigation,
     * which leaves the screen.
     */
    public void onSyncError() {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The null check covers a tap on the popup after the fragment is detached.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        };
        PopupManager.catalogueNetworkError(getContext(), onClickListener);
    }

    /**
     * Shared end point of the initial load and of every option change: a model builds or rebuilds
     * the page and records a visit event with the segment/category label and the article code,
     * while a null model starts the full load again.
     */
    private void selectModel(CatalogModel catalog, Mod model) {

        if (model != null) {
            initUi(model, catalog);
            GaTrackingManager.trackEvent("Visite Prodotti Catalogo", model.getSegmentName() + "/" + model.getCategoryName(), model.getArticleCode(), 1L);
        } else {
            initData();
        }
    }


    private void initUi(final Mod mod, final CatalogModel model) {

        // Phones and the "fuori-catalogo" segment are titled with the parent article's short name;
        // other segments use the model code as title and show the full name in a separate card.
        if (mod.getSegmentName().equals("mobile-devices") || mod.getSegmentName().equals("fuori-catalogo")) {

            titleName = ((Article) mod.getParent()).getShortName(model);

        } else {
            titleName = mod.code;
            view.findViewById(R.id.catalogue_prod_name_card).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.catalogue_prod_name)).setText(mod.name);
        }
        collapsingToolbar.setTitle(titleName);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        // The gallery, the option selectors, the cards and the click listeners are all rebuilt on
        // every call, so switching model through an option refreshes the whole page in place.
        setImageAdapter(mod);
        ArrayList<ArticleOption> articleOptions = ((Article) mod.getParent()).options;
        setArticleOptions(articleOptions, mod, model);

        // One listener serves all five buttons and dispatches on the clicked view's id.
        MyOnClick myClick = new MyOnClick(mod, model);
        view.findViewById(R.id.catalogue_prod_feature_btn).setOnClickListener(myClick);
        view.findViewById(R.id.catalogue_prod_specs_button).setOnClickListener(myClick);
        view.findViewById(R.id.catalogue_prod_fab).setOnClickListener(myClick);
        view.findViewById(R.id.catalogue_prod_accessori_altro).setOnClickListener(myClick);
        view.findViewById(R.id.catalogue_prod_doc_button).setOnClickListener(myClick);

        L.d("getSpecs: " + mod.getSpecs().toString());
        // Each card is shown only when its list has entries. Both branches set visibility, so a
        // card shown for one model is hidden again if the next model lacks that data.
        if (mod.getFeatures().size() > 0) {
            view.findViewById(R.id.catalogue_prod_feature_card).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.catalogue_prod_feature_content)).setText(Html.fromHtml(mod.getHomeFeatureHtml()));
        } else {
            view.findViewById(R.id.catalogue_prod_feature_card).setVisibility(View.GONE);
        }

        if (mod.getSpecs().size() > 0) {
            view.findViewById(R.id.catalogue_prod_specs_card).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.catalogue_prod_specs_content)).setText(Html.fromHtml(mod.getHomeSpecsHtml()));
        } else {
            view.findViewById(R.id.catalogue_prod_specs_card).setVisibility(View.GONE);
        }

        if (((Article) mod.getParent()).getDocuments().size() > 0) {
            view.findViewById(R.id.catalogue_prod_doc_card).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.catalogue_prod_doc_content)).setText(Html.fromHtml(((Article) mod.getParent()).getDocumentsFeatureHtml()));
        } else {
            view.findViewById(R.id.catalogue_prod_doc_card).setVisibility(View.GONE);
        }

        // The promo request is asynchronous and may finish after the rest of the page is built;
        // the related-article slots are filled synchronously from the catalog.
        showRelatedPromo(mod);
        showRelatedChild(mod, model);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.catalogue_prod_fab);
        // When the article's ecomm flag is not 1, the FAB gets a globe icon; its click still opens
        // the model's shopUrl in either case.
        if (((Article) mod.getParent()).ecomm != 1)
            fab.setImageResource(R.drawable.ic_world);
        // Raised above overlapping views so it stays visible and clickable.
        fab.bringToFront();

        Bundle b = getArguments();
        // containsKey and getBoolean both have to pass; a key present with the value false leaves
        // the grid closed.
        if (b != null && b.containsKey(OPEN_RELATED_ARTICLE) && b.getBoolean(OPEN_RELATED_ARTICLE)) {
            viewAllRelatedArticle(mod, model);
        }

    }

    /**
     * Opens the article's manual if the file is already in the public Download folder, and
     * otherwise asks the system DownloadManager to fetch the first document of the article. Only
     * the first entry of getDocuments is used as the source URL.
     */
    public void downloadManuale(final Mod mod) {
        String folder = "/Download/";
        String mediaStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + folder;


        // The file name comes from the article name, so every model of the same article shares one
        // manual file.
        String fileName = getManualName(((Article) mod.getParent()).name);

        File root = new File(mediaStorageDir);
        // mkdir creates only the last folder level and its result is not checked; DownloadManager
        // is later given the same public Downloads directory through DIRECTORY_DOWNLOADS.
        if (!root.exists())
            root.mkdir();


        // Example: an article named "X" resolves to <external storage>/Download/manuale_X.pdf, the
        // same name the download request below writes to.
        File manuale = new File(mediaStorageDir + fileName);
        if (manuale.exists()) {
            //FILE GIA SCARICATO

            openPdf(Uri.fromFile(manuale));
            // The event value is 1 when an existing file is opened and 0 when a download is
            // started.
            GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "MANUAL", mod.getArticleCode(), 1L);
        } else {
            //FILE NON ESISTE LO AVVIO IL DOWNLOAD!

            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri Download_Uri = Uri.parse(((Article) mod.getParent()).getDocuments().get(0).url);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(true);
            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle("Manuale per " + mod.name);
            //Set the local destination for the downloaded file to a path within the public external storage directory (Environment.getExternalStorageDirectory())
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            //Enqueue a new download and save the referenceId
            Long downloadReference = downloadManager.enqueue(request);


            // The reference id and the target path are saved so that code elsewhere can match a
            // finished download; each new download overwrites both keys, so only the latest one is
            // kept.
            SharedPreferences sPref = App.getSharedPrefs();
            SharedPreferences.Editor editor = sPref.edit();
            editor.putLong("MANUALE_DOWNLOAD_REFERENCES", downloadReference);
            editor.putString("MANUALE_DOWNLOAD_FILE_URI", manuale.toString());
            // commit writes synchronously, so the keys are stored before this method returns.
            editor.commit();

            GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "MANUAL", mod.getArticleCode(), 0L);
        }

    }

    /**
     * Builds the local manual file name, e.g. "S8" gives "manuale_S8.pdf"; the name is not
     * sanitised, so it is used exactly as it comes from the article.
     */
    public String getManualName(String name) {
        String pdf = ".pdf";
        return "manuale_" + name + pdf;
    }

    /**
     * Android M and later open the file inside the app through PdfFragment, which receives only
     * the path part of the URI; older versions hand the URI to an external viewer.
     */
    public void openPdf(Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Bundle b = new Bundle();
            b.putString("PDF_PATH", uri.getPath());
            ((MainActivityV3) getActivity()).updateMainContent(PdfFragment.class.getSimpleName(), b);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // startActivity throws when no app can handle PDF files; the exception is caught and
            // turned into a short toast.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getResources().getString(R.string.service_manuale_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fills up to two related-article thumbnails, each opening that article on tap, and keeps the
     * "more" button only when there is something beyond those two.
     */
    public void showRelatedChild(final Mod mod, final CatalogModel model) {
        final ArrayList<Article> relatedArticles = model.getRelatedArticles((Article) mod.getParent());

        // One article fills only the first slot; the second slot is made visible only when a
        // second non-null entry exists.
        if (relatedArticles.size() > 0 && relatedArticles.get(0) != null) {
            view.findViewById(R.id.catalogue_prod_accessori_ll).setVisibility(View.VISIBLE);
            ImageView iv1 = (ImageView) view.findViewById(R.id.catalogue_acc_1_iv);
            LoadAsyncImage.loadAdaptedImage(relatedArticles.get(0).image, iv1, R.drawable.stub_article);
            view.findViewById(R.id.catalogue_acc_1).setOnClickListener(
                    new OpenRelatedArticleClick(relatedArticles.get(0).getId()));

            if (relatedArticles.size() > 1 && relatedArticles.get(1) != null) {
                view.findViewById(R.id.catalogue_acc_2).setVisibility(View.VISIBLE);
                ImageView iv2 = (ImageView) view.findViewById(R.id.catalogue_acc_2_iv);
                LoadAsyncImage.loadAdaptedImage(relatedArticles.get(1).image, iv2, R.drawable.stub_article);
                view.findViewById(R.id.catalogue_acc_2).setOnClickListener(
                        new OpenRelatedArticleClick(relatedArticles.get(1).getId()));
            }
        }
        // With 0, 1 or 2 related articles the thumbnails already show everything, so the button
        // that opens the full grid is hidden; with 3 or more it stays.
        if (relatedArticles.size() < 3) {
            view.findViewById(R.id.catalogue_prod_accessori_altro).setVisibility(View.GONE);
        }

    }

    /**
     * Draws a color swatch: a filled circle with a translucent dark outline, plus a check mark
     * image in the centre when the option is selected.
     */
    public Bitmap drawCircleColor(boolean selected, int color) {

        int circleRadius = (int) getResources().getDimension(R.dimen.catalogue_circle_radius_big);
        // The stroke dimension is truncated to an int before being stored as a float, so
        // fractional pixel sizes are dropped.
        float circleStroke = (int) getResources().getDimension(R.dimen.catalogue_circle_stroke_big);
        int bitmapDimen = (int) getResources().getDimension(R.dimen.catalogue_circle_bitmap_height_big);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        Paint p1 = new Paint();
        p1.setAntiAlias(true);
        p1.setColor(0x33000000);
        p1.setStrokeWidth(circleStroke);
        p1.setStyle(Paint.Style.STROKE);

        Bitmap bmp = Bitmap.createBitmap(bitmapDimen, bitmapDimen, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Bitmap sel = BitmapFactory.decodeResource(getResources(), R.drawable.cat_color_sel);
        // The check mark is scaled to half the bitmap size. Example: with a 100 px bitmap it
        // becomes 50 x 50 and is drawn at (25, 25), which centres it on the circle drawn at (50,
        // 50).
        sel = Bitmap.createScaledBitmap(sel, (int) (bitmapDimen * 0.5F), (int) (bitmapDimen * 0.5F), false);
        c.drawCircle(bitmapDimen / 2, bitmapDimen / 2, circleRadius, p);
        c.drawCircle(bitmapDimen / 2, bitmapDimen / 2, circleRadius, p1);
        if (selected)
            c.drawBitmap(sel, bitmapDimen / 4, bitmapDimen / 4, null);
        return bmp;
    }

    /**
     * Used when the grid opens from the fragment arguments; no source view is passed, so
     * MyAnimation.showView receives null for it.
     */
    public void viewAllRelatedArticle(Mod mod, CatalogModel catalog){
        viewAllRelatedArticle(mod,catalog, null);
    }

    @SuppressLint("NewApi")
    public void viewAllRelatedArticle(final Mod mod, final CatalogModel catalog, View v) {

        // Shows all related articles in a two-column grid with a header row; a new adapter and
        // layout manager are set on every call.
        final RecyclerView rv = (RecyclerView) view.findViewById(R.id.catalogue_prod_related_article);
        ArrayList<Article> relatedArticles = catalog.getRelatedArticles((Article) mod.getParent());
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        View header = getActivity().getLayoutInflater().inflate(R.layout.catalogue_product_adapter_item_header, null, false);
        final ReleatedArticleRecyclerViewAdapter adapter = new ReleatedArticleRecyclerViewAdapter(getActivity(),header, relatedArticles,catalog);

        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);

        // The header takes the full row and every other item takes one span. Example: with span
        // count 2 the header fills row 0 and the articles follow two per row.
        manager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (adapter.isHeader(position)) ? manager.getSpanCount() : 1;
                    }
                }
        );
        // Animates the grid into view, using the tapped "more" button as the source view when
        // there is one.
        MyAnimation.showView(v, rv);

    }


    /**
     * Attaches the model's gallery to the image pager and keeps the page-indicator dots in step
     * with the selected page.
     */
    public void setImageAdapter(Mod mod) {
        image = mod.getGallery();
        MyPagerAdapter adapter = new MyPagerAdapter(image);
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.catalogue_prod_pager);
        pager.setAdapter(adapter);

        // The dots start with page 0 marked, matching the pager's first page after a new adapter.
        drawPoint(image.size(), 0, (ImageView) getActivity().findViewById(R.id.catalogue_prod_pager_point));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The image field is read when a page is selected, so it reflects the gallery of
                // the latest model set by this method.
                drawPoint(image.size(), position, (ImageView) getActivity().findViewById(R.id.catalogue_prod_pager_point));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Requests promotions asynchronously. The promo area expands only when at least one promotion
     * matches the model, and collapses otherwise. Errors leave it as it is.
     */
    public void showRelatedPromo(final Mod mod) {
        CrmFeedHelper.getInstance(getContext()).retrievePromo(false, new CrmFeedHelper.PromotionsFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(CrmPromotionsV3 promo) {
                if (!isAlive()) return;

                // Only promotions that getPromotionsForModel returns for this model are shown.
                final ArrayList<CrmPromotionV3> promotions = promo.getPromotionsForModel(mod);
                if (promotions.size() > 0) {
                    setPromoAdapter(promotions);
                } else {
                    MyAnimation.collapse(view.findViewById(R.id.catalogue_promo_rl));
                }
            }

            @Override
            public void onError(CrmResponseResult responseResult) {

            }
        });
    }

    /**
     * Expands the promo area and fills its pager; the dots follow the selected page in the same
     * way as the gallery pager.
     */
    public void setPromoAdapter(final ArrayList<CrmPromotionV3> promotions) {
        MyAnimation.expand(view.findViewById(R.id.catalogue_promo_rl));
        MyPromoPagerAdapter adapter = new MyPromoPagerAdapter(promotions);
        ViewPager pager = (ViewPager) view.findViewById(R.id.catalogue_promo_pager);
        pager.setAdapter(adapter);

        drawPoint(promotions.size(), 0, (ImageView) view.findViewById(R.id.catalogue_promo_pager_point));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                drawPoint(promotions.size(), position, (ImageView) view.findViewById(R.id.catalogue_promo_pager_point));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    /**
     * The three option containers are emptied first, so a rebuild after an option change does not
     * pile new buttons on top of the old ones.
     */
    public void setArticleOptions(final ArrayList<ArticleOption> articleOptions, final Mod mod, final CatalogModel catalog) {
        ((ViewGroup) view.findViewById(R.id.catalogue_option_color_image)).removeAllViews();
        ((ViewGroup) view.findViewById(R.id.catalogue_option_size_button)).removeAllViews();
        ((ViewGroup) view.findViewById(R.id.catalogue_option_memory_button)).removeAllViews();
        // Options are handled in list order and unknown types are skipped. Memory and size buttons
        // read modelColor, and size buttons also read modelMemory, so they carry the selected
        // color only when the color option comes earlier in the list.
        for (ArticleOption option : articleOptions)
            switch (option.type) {
                case "color":
                    setColorOption(option, mod, catalog);
                    break;
                case "size":
                    setSizeOption(option, mod, catalog);
                    break;
                case "device-memory":
                    setMemoryOption(option, mod, catalog);
                    break;
            }
    }

    /**
     * Adds one swatch per color value; a swatch is marked selected when the model's opts text
     * contains that value.
     */
    public void setColorOption(ArticleOption option, final Mod mod, final CatalogModel catalog) {

        for (int i = 0; i < option.values.size(); i++) {

            // Set inside the loop, so the color row becomes visible only when the option has at
            // least one value.
            view.findViewById(R.id.catalogue_option_ll_color).setVisibility(View.VISIBLE);


            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.catalogue_color_image_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins((int) getResources().getDimension(R.dimen.catalogue_color_image_padding),
                    0,
                    (int) getResources().getDimension(R.dimen.catalogue_color_image_padding),
                    0);
            iv.setLayoutParams(param);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            boolean selected = false;
            // The match is a substring test on the text of opts, not a comparison field by field;
            // a value that appears inside another option's text also counts as selected.
            if (mod.opts != null && mod.opts.toString().contains(option.values.get(i))) {
                selected = true;
                modelColor = option.values.get(i);
            }
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for text it cannot parse.
            iv.setImageBitmap(drawCircleColor(selected, Color.parseColor(option.values.get(i))));


            ((ViewGroup) view.findViewById(R.id.catalogue_option_color_image)).addView(iv);

            // A tapped swatch queries by color alone, with memory and size left null.
            iv.setOnClickListener(new OnOptionSelect(catalog, mod, new ModelOption(option.values.get(i), null, null)));
        }
    }

    /**
     * Adds one toggle button per memory value; the button whose value is in the model's opts
     * starts checked and is recorded in modelMemory.
     */
    public void setMemoryOption(ArticleOption option, final Mod mod, final CatalogModel catalog) {
        for (int i = 0; i < option.values.size(); i++) {

            view.findViewById(R.id.catalogue_option_ll_memory).setVisibility(View.VISIBLE);

            ToggleButton tb = new ToggleButton(getContext());
            tb.setBackgroundDrawable(getResources().getDrawable(R.drawable.catalogue_memory_toggle));
            tb.setTextColor(getResources().getColorStateList((R.color.catalogue_memory_toggle_text)));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins((int) getResources().getDimension(R.dimen.catalogue_color_image_padding),
                    0,
                    (int) getResources().getDimension(R.dimen.catalogue_color_image_padding),
                    0);
            tb.setLayoutParams(param);


            // Unlike the color check, there is no null check on opts here.
            if (mod.opts.toString().contains(option.values.get(i))) {
                tb.toggle();
                modelMemory = option.values.get(i);
            }
            tb.setText(option.values.get(i));
            // The same label is used for the on and off states, so toggling changes only the
            // styling from the drawable and color state list.
            tb.setTextOn(option.values.get(i));
            tb.setTextOff(option.values.get(i));

            // The query combines the color chosen so far with this memory value; modelColor is
            // read now, when the button is built, not when it is tapped.
            tb.setOnClickListener(new OnOptionSelect(catalog, mod, new ModelOption(modelColor, option.values.get(i), null)));
            ((ViewGroup) view.findViewById(R.id.catalogue_option_memory_button)).addView(tb);

        }
    }

    /**
     * Adds one toggle button per size value, built in the same way as the memory buttons; the
     * value matching the model's opts starts checked.
     */
    public void setSizeOption(ArticleOption option, final Mod mod, final CatalogModel catalog) {
        for (int i = 0; i < option.values.size(); i++) {

            view.findViewById(R.id.catalogue_option_ll_size).setVisibility(View.VISIBLE);

            ToggleButton tb = new ToggleButton(getContext());
            tb.setBackgroundDrawable(getResources().getDrawable(R.drawable.catalogue_memory_toggle));
            tb.setTextColor(getResources().getColorStateList((R.color.catalogue_memory_toggle_text)));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins((int) getResources().getDimension(R.dimen.catalogue_color_image_padding),
                    0,
                    (int) getResources().getDimension(R.dimen.catalogue_color_image_padding),
                    0);
            tb.setLayoutParams(param);


            if (mod.opts.toString().contains(option.values.get(i))) {
                tb.toggle();
                modelSize = option.values.get(i);
            }
            tb.setText(option.values.get(i));
            tb.setTextOn(option.values.get(i));
            tb.setTextOff(option.values.get(i));
            // A size button carries color, memory and size together, using the values recorded by
            // the earlier option builders at build time.
            tb.setOnClickListener(new OnOptionSelect(catalog, mod, new ModelOption(modelColor, modelMemory, option.values.get(i))));
            ((ViewGroup) view.findViewById(R.id.catalogue_option_size_button)).addView(tb);


        }
    }

    @Override
    public String getFragmentName() {
        return "Catalogo Prodotto";
    }

    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeTitle(titleName);
        super.onResume();
        ((MainActivityV3) getActivity()).activeMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the product toolbar layout into the given container and makes its toolbar the
     * activity's action bar, with the menu icon as the home indicator and a transparent bar color.
     */
    @Override
    public void setToolbar(View view) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AppBarLayout collapsingToolbarLayout = (AppBarLayout) inflater.inflate(R.layout.toolbar_product_v3, (ViewGroup) view, false);
        ((ViewGroup) view).addView(collapsingToolbarLayout);

        ((MainActivityV3) getActivity()).setSupportActionBar((Toolbar) collapsingToolbarLayout.findViewById(R.id.toolbar));

        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        ((MainActivityV3) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.Trasparent, R.color.section_status_bar);

        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Draws the page-indicator dots into the given ImageView, marking the dot at position among
     * tot with the selected color.
     */
    public void drawPoint(int tot, int position, ImageView point) {
        DrawPoint d = new DrawPoint(getActivity(), position, tot, point);
        d.draw(getResources().getColor(R.color.catalogue_poit_sel), getResources().getColor(R.color.catalogue_poit_not_sel));
    }

    // SHOW INFO
    public void featureDialog(final Mod mod) {
        // The content is built in the dialog's onCreate, which runs when show is called; each call
        // replaces the stored dialog with a new one.
        featureDialog = new Dialog(getContext(), R.style.full_screen_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.catalogue_feature_dialog);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                init();
            }

            public void init() {
                ArrayList<ModelFeature> modelFeatures = mod.getFeatures();

                // One inflated row per feature, added in list order, each with its image loaded
                // asynchronously.
                for (ModelFeature feature : modelFeatures) {
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.catalogue_feature_item, (ViewGroup) featureDialog.findViewById(R.id.catalogue_feature_ll), false);
                    int textColor = 0;
                    // Only "white" and "black" set a color; any other value leaves 0, which is a
                    // fully transparent ARGB color.
                    switch (feature.titeColor) {
                        case "white":
                            textColor = getResources().getColor(R.color.White);
                            break;
                        case "black":
                            textColor = getResources().getColor(R.color.Black);
                            break;
                    }
                    ((TextView) v.findViewById(R.id.catalogue_feature_title)).setTextColor(textColor);
                    ((TextView) v.findViewById(R.id.catalogue_feature_content)).setTextColor(textColor);
                    ((TextView) v.findViewById(R.id.catalogue_feature_title)).setText(stripHtmlTag(feature.title));
                    ((TextView) v.findViewById(R.id.catalogue_feature_content)).setText(stripHtmlTag(feature.content));
                    LoadAsyncImage.loadImage(feature.image, (ImageView) v.findViewById(R.id.catalogue_feature_image), R.drawable.stub_trasp);
                    ((ViewGroup) featureDialog.findViewById(R.id.catalogue_feature_ll)).addView(v);
                }
                featureDialog.findViewById(R.id.catalogue_dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        featureDialog.dismiss();
                    }
                });
            }

            // Turns HTML into plain text by parsing it and dropping the markup, so titles and
            // contents show without tags.
            public String stripHtmlTag(String source) {
                return Html.fromHtml(source).toString();
            }


        };
        featureDialog.show();

    }


    /**
     * Builds a full-screen dialog listing the model's specs as text rows, in the same way as the
     * feature dialog.
     */
    public void specsDialog(final Mod mod) {

        specsDialog = new Dialog(getContext(), R.style.full_screen_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.catalogue_specs_dialog);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                init();

            }

            public void init()  {

                // Phones get an extra heading row with the model code before the spec list.
                if (mod.getSegmentName().equals("mobile-devices")) {
                    String strFirsr = "<br><big><font color=\"#4990e2\"><b>Modello:</b></font></big>";
                    String strSecond = "<font color=\"#3a454b\">Code: </font><i>" + mod.code + "</i>";
                    TextView tvFirst = new TextView(getContext());
                    TextView tvSecond = new TextView(getContext());
                    tvFirst.setText(Html.fromHtml(strFirsr));
                    tvSecond.setText(Html.fromHtml(strSecond));
                    ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvFirst);
                    ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvSecond);
                }

                ArrayList<ModelSpecs> specs = mod.getSpecs();
                // Specs form a tree up to three levels deep. A value equal to the text "null"
                // marks a group whose children are listed under a heading; any other value is
                // printed as "name: value". Example: a "Display" spec with value "null" and child
                // "Size" = "6.2" gives a "Display:" heading followed by a "Size: 6.2" row.
                for (ModelSpecs firstSpec : specs) {

                    TextView tvFirst = new TextView(getContext());
                    String strFirsr = "<br><big><font color=\"#4990e2\"><b>" + firstSpec.name + ":</b></font></big>";

                    if (firstSpec.value.equals("null")) {
                        tvFirst.setText(Html.fromHtml(strFirsr));
                        ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvFirst);
                        for (ModelSpecs secondSpec : firstSpec.modelValues) {
                            TextView tvSecond = new TextView(getContext());
                            String strSecond = "<br><big><b>" + secondSpec.name + ":</b></big>";
                            if (secondSpec.value.equals("null")) {
                                tvSecond.setText(Html.fromHtml(strSecond));
                                ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvSecond);
                                // Third-level entries are always printed as name/value rows;
                                // anything nested deeper is not shown.
                                for (ModelSpecs thirdSpec : secondSpec.modelValues) {
                                    TextView tvThird = new TextView(getContext());
                                    String strThird = "<font color=\"#3a454b\">" + thirdSpec.name + ": </font><i>" + thirdSpec.value + "</i>";
                                    tvThird.setText(Html.fromHtml(strThird));
                                    ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvThird);
                                }
                            } else {
                                tvSecond.setText(Html.fromHtml("<font color=\"#3a454b\">" + secondSpec.name + ": </font><i>" + secondSpec.value + "</i>"));
                                ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvSecond);
                            }

                        }

                    } else {
                        tvFirst.setText(Html.fromHtml("<font color=\"#3a454b\">" + firstSpec.name + ": </font><i>" + firstSpec.value + "</i>"));
                        ((ViewGroup) specsDialog.findViewById(R.id.catalogue_specs_ll)).addView(tvFirst);
                    }

                }

                specsDialog.findViewById(R.id.catalogue_dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        specsDialog.dismiss();

                    }
                });


            }
        };
        specsDialog.show();
    }

    @Override
    public boolean onBack() {
        Bundle b = getArguments();
        if (b != null && b.containsKey(OPEN_RELATED_ARTICLE) && b.getBoolean(OPEN_RELATED_ARTICLE))
            return super.onBack();
        else {
            // The null check covers a layout without the grid view before its visibility is read.
            if (view.findViewById(R.id.catalogue_prod_related_article) != null && view.findViewById(R.id.catalogue_prod_related_article).getVisibility() == View.VISIBLE) {
                hideRelatedChild();
                return true;
            } else {
                return super.onBack();
            }
        }
    }

    /**
     * Animates the grid out, with the "more" button as the other view passed to
     * MyAnimation.hideView.
     */
    public void hideRelatedChild() {


        final View rv = view.findViewById(R.id.catalogue_prod_related_article);
        MyAnimation.hideView(view.findViewById(R.id.catalogue_prod_accessori_altro), rv);

    }

    /**
     * Shows the loading overlay sized to its parent's full height; isAlive is checked both now and
     * when the posted runnable runs, since the fragment can be detached in between.
     */
    public void showLoading() {
        if (!isAlive()) return;

        // Posting runs the resize on the UI thread after pending layout work, so the parent's
        // height is read from the laid-out view.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) return;

                view.findViewById(R.id.catalogue_prod_loading).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        ((View) view.findViewById(R.id.catalogue_prod_loading).getParent()).getHeight()));
                view.findViewById(R.id.catalogue_prod_loading).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Only the view field is checked, so this works even if the fragment is no longer alive.
     */
    public void hideLoading() {
        if(view!=null)
            view.findViewById(R.id.catalogue_prod_loading).setVisibility(View.GONE);
    }

    /**
     * Click handler for the feature, specs, shop, "more" and manual buttons of the current model;
     * each action also records a tracking event, except the manual download, which records its
     * own.
     */
    public class MyOnClick implements View.OnClickListener {

        CatalogModel catalog;
        Mod mod;

        public MyOnClick(Mod mod, CatalogModel catalog) {
            this.mod = mod;
            this.catalog = catalog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.catalogue_prod_feature_btn:
                    featureDialog(mod);
                    GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "FEATURES", mod.getArticleCode(), 1L);
                    break;
                case R.id.catalogue_prod_specs_button:
                    specsDialog(mod);
                    GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "SPECS", mod.getArticleCode(), 1L);
                    break;
                case R.id.catalogue_prod_fab:
                    ActionManagerInternal.openUrl(getContext(), mod.shopUrl, true);
                    GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "E-COMMERCE", mod.getArticleCode(), 1L);

                    break;
                case R.id.catalogue_prod_accessori_altro:
                    viewAllRelatedArticle(mod, catalog, v);
                    GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "RELATED", mod.getArticleCode(), 1L);

                    break;
                case R.id.catalogue_prod_doc_button:
                    // Without write permission the system request dialog is shown and nothing is
                    // downloaded; the result comes back through myOnRequestPermissionsResult.
                    if (PermissionManager.checkPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        downloadManuale(mod);
                    } else
                        PermissionManager.showDialogWithoutHelper(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.RES_WRITE_EXTERNAL_STORAGE);
                    break;

            }

        }


    }

    /**
     * Opens another article by pushing a new instance of this same fragment with the article id as
     * the "id" argument.
     */
    public class OpenRelatedArticleClick implements View.OnClickListener {

        int articleId;

        public OpenRelatedArticleClick(int articleId) {
            this.articleId = articleId;
        }

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            // The id is passed as a string because initData reads it with getString and
            // Integer.parseInt.
            b.putString("id", "" + articleId);
            ((MainActivityV3) getActivity()).updateMainContent(CatalogueProductFragment.class.getSimpleName(), b);


        }
    }

    /**
     * Holds the option combination fixed when its button was built and, on tap, asks the article
     * for the matching model.
     */
    public class OnOptionSelect implements View.OnClickListener {

        ModelOption modelOption;
        CatalogModel catalog;
        Mod mod;

        public OnOptionSelect(CatalogModel catalog, Mod mod, ModelOption modelOption) {
            this.modelOption = modelOption;
            this.catalog = catalog;
            this.mod = mod;

        }

        @Override
        public void onClick(View v) {
            ((Article) mod.getParent()).searchModelByOption(new FeedHelper.ModelFeedListener() {
                @Override
                public void onStartSync() {

                }

                @Override
                public void onDataReady(Mod model) {
                    // A found model goes through selectModel, which rebuilds the whole page for
                    // that model.
                    if (!isAlive()) return;

                    selectModel(catalog, model);
                }

                @Override
                public void onArticleError() {
                    // When no model has this combination, an alert is shown and the current model
                    // stays on screen.
                    if (!isAlive()) return;

                    PopupManager.genericAlertDialog(getContext(),
                            getString(R.string.dialog_generic_mysamsung),
                            getString(R.string.dialog_article_not_present));
                }

                @Override
                public void onErrorSync(Exception e) {

                }
            }, modelOption);

            // The event is recorded on every tap, whether or not a model is found.
            GaTrackingManager.trackEvent("Comportamento Scheda Prodotto", "OPTIONS", mod.getArticleCode(), 1L);
        }
    }

    // ADAPTER

    public static class MyPagerAdapter extends PagerAdapter {
        /**
         * Gallery URLs; the pager shows one page per entry.
         */
        ArrayList<String> image;

        public MyPagerAdapter(ArrayList<String> image) {
            this.image = image;
        }

        @Override
        public int getCount() {
            return image.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by the layout returned from instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String IMAGE_URL = image.get(position);
            // Inflated without a parent and added to the container by hand, as PagerAdapter
            // requires.
            LinearLayout ll = (LinearLayout) ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.catalogue_product_image_item, null);
            ImageView image = (ImageView) ll.findViewById(R.id.catalogue_prod_image);
            LoadAsyncImage.loadImage(IMAGE_URL, image, R.drawable.stub_article);
            container.addView(ll);
            // Only the first image gets the shared transition name "catProduct", and only on
            // Lollipop and later, where setTransitionName exists.
            if (position == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                image.setTransitionName("catProduct");
            return ll;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added and returned as the page key.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Pager adapter for the promotion cards; each card shows an image, a title and a button that
     * opens the promotion.
     */
    public static class MyPromoPagerAdapter extends PagerAdapter {
        ArrayList<CrmPromotionV3> promotions;

        public MyPromoPagerAdapter(ArrayList<CrmPromotionV3> promotions) {
            this.promotions = promotions;
        }

        @Override
        public int getCount() {
            return promotions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            CardView ll = (CardView) ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_catalogue_product_promo, null);
            ImageView image = (ImageView) ll.findViewById(R.id.image);
            TextView tv = (TextView) ll.findViewById(R.id.title);
            Button btn = (Button) ll.findViewById(R.id.open);

            LoadAsyncImage.loadImage(promotions.get(position).getImage(), image, R.drawable.stub_article);
            tv.setText(promotions.get(position).getTitle());
            // The promotion id is kept in the button's tag, so the click handler reads it from the
            // tapped view.
            btn.setTag(promotions.get(position).getId());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle b = new Bundle();
                    // Opening a promotion relies on the button's context being the main activity,
                    // which is cast to MainActivityV3.
                    b.putString("promo_id", v.getTag().toString());
                    ((MainActivityV3) v.getContext()).updateMainContent(PromoFragment.class.getSimpleName(), b);

                }
            });

            container.addView(ll);

            // Gives the first promo image the same transition name as the first gallery image.
            if (position == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                image.setTransitionName("catProduct");

            return ll;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same card that instantiateItem added and returned as the page key.
            container.removeView((CardView) object);
        }
    }

    @Override
    public void myOnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the write-storage request code is handled, by passing the results to
        // PermissionManager.isGranted; other codes are ignored.
        switch (requestCode) {
            case PermissionManager.RES_WRITE_EXTERNAL_STORAGE:
                PermissionManager.isGranted(getActivity(), permissions, grantResults);
                break;
        }

    }
}
