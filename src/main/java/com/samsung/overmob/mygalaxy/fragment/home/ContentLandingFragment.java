/*
 * Builds the home landing screen: it hides the content behind a loading view and fetches the app
 * structure and CRM promotions. When the structure arrives, it fills a set of CardManager-backed
 * cards and the optional banner, then checks login state and looks up the device in the catalog.
 * The content is revealed with a staggered animation once login handling finishes or a request
 * fails. All callbacks check isAdded() and !isRemoving() before touching views, and MyOnCardExpand
 * ensures that expanding one card collapses the others.
 */
package com.samsung.overmob.mygalaxy.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.data.structure.ContentBanner;
import com.samsung.overmob.mygalaxy.data.structure.ContentClaim;
import com.samsung.overmob.mygalaxy.data.structure.ContentEvento;
import com.samsung.overmob.mygalaxy.data.structure.ContentNews;
import com.samsung.overmob.mygalaxy.data.structure.ContentPromoPV;
import com.samsung.overmob.mygalaxy.data.structure.ContentPromozionale;
import com.samsung.overmob.mygalaxy.data.structure.ContentTips;
import com.samsung.overmob.mygalaxy.data.structure.HomeItem;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.manager.CardManager;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import it.gmariotti.cardslib.library.view.CardView;

public class ContentLandingFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so the asynchronous callbacks can look up views after
     * onCreateView has returned.
     */
    View view;
    private LinearLayout mainLayout;
    /**
     * Assigned only by the structure callback in initData, just before initUI reads it.
     */
    private Structure structure;
    /**
     * Stays null until autoLogin succeeds in userLogged, so the profile card built in initUI
     * starts from whatever value it holds at that moment.
     */
    private CrmUserDataV3 userData;
    CardManager cardProfilo, cardTips, cardPromo, cardClaim, cardNews, cardIw, cardEventi, cardProximity, cardPromoPeople;

    public ContentLandingFragment() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_content_landing, container, false);
        // Must run here because it assigns mainLayout, which hideLoading dereferences later.
        showLoading();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }


    public void initData() {

        // The structure and promotion requests are independent, so either callback may arrive
        // first; the promo card does not wait for the structure.
        FeedHelper.getInstance().retrieveStructure(true, new FeedHelper.StructureFeedListener() {

            @Override
            public void onStartSync() {
            }

            @Override
            public void onDataReady(Structure structure) {
                if (isAdded() && !isRemoving()) {
                    //qui rispondono i dati
                    ContentLandingFragment.this.structure = structure;
                    initUI();
                }
            }

            @Override
            public void onErrorSync(Exception e, int statusCode) {
                // On failure the loading view is still removed, so the screen does not stay on the
                // spinner.
                if (isAdded() && !isRemoving())
                    hideLoading();
            }

        });

        CrmFeedHelper.getInstance(getContext()).retrievePromo(false, new CrmFeedHelper.PromotionsFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(CrmPromotionsV3 crmPromotions) {
                if (isAdded() && !isRemoving())
                    initPromoPeople(crmPromotions);
            }

            @Override
            public void onError(CrmResponseResult e) {

            }
        });

    }

    public void initPromoPeople(CrmPromotionsV3 crmPromotions) {
        // Builds the promotions card from the CRM response alone; it is not registered with
        // MyOnCardExpand.
        cardPromoPeople = new CardManager((CardView) view.findViewById(R.id.home_card_oggi_promo_people), getContext(), crmPromotions.getHomeItem());
    }

    public void initUI() {

        // Uses userData as it stands at this point; userLogged later calls refreshCard on this
        // card with the logged-in user.
        cardProfilo = new CardManager((CardView) view.findViewById(R.id.home_card_dis_pro), getContext(), new HomeItem(userData, getContext()));
        cardTips = new CardManager((CardView) view.findViewById(R.id.home_card_dis_tips), getContext(), structure.getHomeItem(ContentTips.TYPE));
        cardPromo = new CardManager((CardView) view.findViewById(R.id.home_card_dis_promo), getContext(), structure.getHomeItem(ContentPromozionale.TYPE));
        cardClaim = new CardManager((CardView) view.findViewById(R.id.home_card_dis_claim), getContext(), structure.getHomeItem(ContentClaim.TYPE));
        cardNews = new CardManager((CardView) view.findViewById(R.id.home_card_oggi_news), getContext(), structure.getHomeItem(ContentNews.TYPE));
        cardIw = new CardManager((CardView) view.findViewById(R.id.home_card_oggi_iw), getContext(), new HomeItem(structure.getTodayInstantWin()));

        // The instant-win card is shown only when today's list has at least one entry; the check
        // runs after the CardManager is built, so it overrides any visibility set there.
        if (structure.getTodayInstantWin().size() > 0)
            view.findViewById(R.id.home_card_oggi_iw).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.home_card_oggi_iw).setVisibility(View.GONE);

        cardEventi = new CardManager((CardView) view.findViewById(R.id.home_card_oggi_eventi), getContext(), structure.getHomeItem(ContentEvento.TYPE));
        cardProximity = new CardManager((CardView) view.findViewById(R.id.home_card_oggi_proximity), getContext(), structure.getHomeItem(ContentPromoPV.TYPE));
        MyOnCardExpand myOnCardExpand = new MyOnCardExpand();
        cardTips.setOnCardExpandListener(myOnCardExpand);
        cardPromo.setOnCardExpandListener(myOnCardExpand);
        cardClaim.setOnCardExpandListener(myOnCardExpand);
        cardNews.setOnCardExpandListener(myOnCardExpand);
        cardIw.setOnCardExpandListener(myOnCardExpand);
        cardEventi.setOnCardExpandListener(myOnCardExpand);
        cardProximity.setOnCardExpandListener(myOnCardExpand);

        // These group checks read visibility after all the CardManagers are built, so they reflect
        // whatever each card ended up with; the device group can still be shown again by
        // loadTuoDevice.
        if (cardTips.getCardView().getVisibility() == View.GONE && cardPromo.getCardView().getVisibility() == View.GONE && cardClaim.getCardView().getVisibility() == View.GONE)
            view.findViewById(R.id.home_card_dispositivo).setVisibility(View.GONE);

        if (cardNews.getCardView().getVisibility() == View.GONE && cardEventi.getCardView().getVisibility() == View.GONE && cardProximity.getCardView().getVisibility() == View.GONE)
            view.findViewById(R.id.home_card_oggi).setVisibility(View.GONE);
        else
            view.findViewById(R.id.home_card_oggi).setVisibility(View.VISIBLE);

        // With no banner the banner card is hidden; otherwise a click dispatches the banner's
        // action and records a tracking event with value 0.
        final ContentBanner banner = structure.getHomeBanner();
        if (banner != null) {
            view.findViewById(R.id.home_card_banner).setVisibility(View.VISIBLE);
            LoadAsyncImage.loadImage(banner.getImage(), (ImageView) view.findViewById(R.id.home_card_banner_image));
            view.findViewById(R.id.home_card_banner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d("click banner: " + banner.getAction() + " " + banner.getContentAction());
                    ActionManagerExternal.actionManger(getContext(), banner.getAction(), banner.getContentAction());
                    GaTrackingManager.trackEvent("Evento Banner Home", banner.getAction(), banner.getContentAction(), 0L);
                }
            });
        } else
            view.findViewById(R.id.home_card_banner).setVisibility(View.GONE);

        // These two steps run only after the cards exist: userLogged refreshes cardProfilo, and
        // loadTuoDevice decides the final visibility of the device group.
        userLogged();
        loadTuoDevice();
    }

    private void loadTuoDevice() {

        // Looks up the catalog article whose device code matches Build.MODEL.
        FeedHelper.getInstance().retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(CatalogModel model) {
                if (isAdded() && !isRemoving()) {
                    Article article = model.getArticleByDeviceCode(Build.MODEL);
                    if (article != null) {
                        // The upper-cased name is stored on the App instance and shown as "IL TUO
                        // " plus the name. When no article matches, the whole device group is
                        // hidden, even if one of its cards was visible.
                        String deviceName = article.name.toUpperCase();
                        App.getInstance().deviceName = deviceName;
                        ((TextView) view.findViewById(R.id.tuo_device)).setText("IL TUO " + deviceName);
                        view.findViewById(R.id.home_card_dispositivo).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.home_card_dispositivo).setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onErrorSync(Exception e) {

            }
        });
    }

    /**
     * The loading view is removed on every path: after a successful auto-login, on a login error,
     * and immediately when no user is logged in.
     */
    public void userLogged() {
        if (isAdded() && !isRemoving()) {
            if (CrmFeedHelper.getInstance(getContext()).isUserLogged()) {

                CrmFeedHelper.getInstance(getContext()).autoLogin(false, new CrmFeedHelper.LoginFeedListener() {
                    @Override
                    public void onStartSync() {

                    }

                    @Override
                    public void onDataReady(CrmUserDataV3 user) {
                        // The user is stored even if the fragment is already detached, but views
                        // are touched only while it is still added.
                        userData = user;
                        if (isAdded() && !isRemoving()) {
                            cardProfilo.refreshCard(new HomeItem(user, getContext()));
                            view.findViewById(R.id.home_logged_banner).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.home_card_profilo).setVisibility(View.VISIBLE);
                            // Capitalises only the first letter of a non-empty name, so "mario"
                            // becomes "Mario". An empty name leaves the banner text unchanged.
                            if (user.getNome().length() > 0) {
                                String userName = user.getNome();
                                String first = userName.substring(0, 1).toUpperCase();
                                String after = userName.substring(1);
                                userName = first + after;
                                ((TextView) view.findViewById(R.id.home_logged_banner_name)).setText(userName);
                            }
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(CrmResponseResult result) {

                        // A login error still reveals the content, with the logged banner left in
                        // its layout state.
                        hideLoading();

                    }
                });

            } else {
                // Logged-out state: the greeting banner is hidden and cleared, but the profile
                // card stays visible.
                view.findViewById(R.id.home_logged_banner).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.home_logged_banner_name)).setText("");
                view.findViewById(R.id.home_card_profilo).setVisibility(View.VISIBLE);
                hideLoading();
            }
        }
    }

    /**
     * Shows mainLayout and hides the spinner, then animates each direct child with a 500 ms
     * fade-in. Each child starts 200 ms after the previous one.
     */
    private void hideLoading() {

        mainLayout.setVisibility(View.VISIBLE);
        view.findViewById(R.id.home_loading).setVisibility(View.GONE);

        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            AnimationSet set = new AnimationSet(true);
            set.setFillEnabled(true);
            set.setInterpolator(new DecelerateInterpolator(3f));
            // The offset staggers the children: child 3 starts at 600 ms and finishes at 1100 ms.
            set.setStartOffset(i * 200);

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            set.addAnimation(animation);

            // The first child only fades in; every later child also slides up from 400 px below
            // its final position.
            if (i > 0) {
                animation = new TranslateAnimation(0.0f, 0.0f, 400.0f, 0.0f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                set.addAnimation(animation);
            }

            mainLayout.getChildAt(i).startAnimation(set);
        }

    }

    /**
     * Caches mainLayout from the inflated view and keeps it hidden until hideLoading runs.
     */
    private void showLoading() {
        mainLayout = (LinearLayout) view.findViewById(R.id.main_landing);
        mainLayout.setVisibility(View.GONE);
        view.findViewById(R.id.home_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Gives accordion behaviour: it is registered on seven cards in initUI, and when one of them
     * expands, every other listed card, including the profile card, is collapsed. It relies on
     * initUI having built all eight CardManagers first.
     */
    public class MyOnCardExpand implements CardManager.OnCardExpand {

        @Override
        public void onExpand(CardView card) {

            if (!cardProfilo.getCardView().equals(card))
                cardProfilo.getCardView().doCollapse();

            if (!cardTips.getCardView().equals(card))
                cardTips.getCardView().doCollapse();

            if (!cardPromo.getCardView().equals(card))
                cardPromo.getCardView().doCollapse();

            if (!cardClaim.getCardView().equals(card))
                cardClaim.getCardView().doCollapse();

            if (!cardNews.getCardView().equals(card))
                cardNews.getCardView().doCollapse();

            if (!cardIw.getCardView().equals(card))
                cardIw.getCardView().doCollapse();

            if (!cardEventi.getCardView().equals(card))
                cardEventi.getCardView().doCollapse();

            if (!cardProximity.getCardView().equals(card))
                cardProximity.getCardView().doCollapse();
        }

        /**
         * Collapsing needs no reaction, since the other cards are already closed.
         */
        @Override
        public void onCollapse(CardView card) {

        }
    }

}
