/*
 * Runs a five-question yes/no quiz that recommends one of seven phone models, then offers that
 * model's catalogue page. Each tap goes through MyOnClick, which stores the answer's per-device
 * scores via calc, advances the shared counter domanda, sends an analytics event and calls show to
 * fade to the next page. After the fifth answer, show sums the scores in calcRes and fills the
 * result card in showDevice. onBack decrements domanda and calls hide to fade back one page, and
 * resetLayout returns to the first page; initUI must fill the score tables before any button is
 * tapped.
 */
package com.samsung.overmob.mygalaxy.fragment.catalogue;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;
import com.samsung.overmob.mygalaxy.view.MyWebView;

/**
 * Fragment holding the quiz pages prof_page_1 to prof_page_5 and the result page prof_res from
 * fragment_profilazione, all driven by the counter domanda.
 */
@SuppressLint("NewApi")
public class ProfilazioneFragment extends AbsFragmentV3 {
    /**
     * The arrays sized from these constants are larger than the parts the code uses: only devices
     * 0 to 6 and questions 0 to 4 are ever written and read.
     */
    final int DEVICE_NUM = 8;
    final int QUEST_NUM = 6;
    View view;
    /**
     * Per-device totals; calcRes replaces this with a fresh zeroed array on each call, so totals
     * from an earlier run never carry over.
     */
    int[] res = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Indexed [device][question]: column q holds the scores picked for the answer to question q,
     * so re-answering a question after going back overwrites its column.
     */
    int[][] quest = new int[DEVICE_NUM][QUEST_NUM];    // MATRICE DEI CALCOLI
    /**
     * Indexed [question][device]; initUI replaces rows 0 to 4 with seven-entry arrays, one score
     * per device in the order showDevice uses.
     */
    int[][] rispPos = new int[QUEST_NUM][DEVICE_NUM];            // MATRICE DELLE RISPOSTE POSITIVE
    int[][] rispNeg = new int[QUEST_NUM][DEVICE_NUM];            // MATRICE DELLE RISPOSTE NEGATIVE
    /**
     * Zero-based index of the question on screen, and 5 once the result page is reached; the click
     * guard, show, hide and onBack all read it.
     */
    int domanda = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated root is kept in a field because initUI, the click handler and the page
        // transitions all look up widgets through it.
        view = inflater.inflate(R.layout.fragment_profilazione, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs here rather than in onCreateView because it needs the inflated view for its
        // findViewById calls.
        initUI();
    }

    /**
     * Fills the score tables and wires all ten answer buttons to one shared listener instance.
     */
    public void initUI() {
        // RISPOSTE POSITIVE E NEGATIVE
        rispPos[0] = new int[]{10, 9, 6, 4, 7, 6, 6};    // Prima domanda
        rispNeg[0] = new int[]{7, 7, 10, 8, 6, 6, 6};    // Prima domanda

        rispPos[1] = new int[]{10, 10, 7, 6, 9, 9, 9};    // Seconda domanda
        rispNeg[1] = new int[]{6, 6, 10, 9, 6, 7, 8};    // Seconda domanda

        rispPos[2] = new int[]{10, 10, 7, 5, 9, 9, 8};    // Terza domanda
        rispNeg[2] = new int[]{5, 6, 10, 9, 5, 5, 7};    // Terza domanda

        // Unlike the other rows, a positive answer here gives the top score of 10 to devices 2 and
        // 3 and only 5 to device 0.
        rispPos[3] = new int[]{5, 7, 10, 10, 6, 6, 8};    // Quarta domanda
        rispNeg[3] = new int[]{10, 9, 5, 5, 9, 9, 7};    // Quarta domanda

        rispPos[4] = new int[]{10, 10, 6, 4, 9, 9, 9};    // Quinta domanda
        rispNeg[4] = new int[]{5, 6, 9, 9, 5, 5, 7};    // Quinta domanda

        // Set clicklisteners
        MyOnClick onClick = new MyOnClick();
        view.findViewById(R.id.prof_btn_1_pos).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_2_pos).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_3_pos).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_4_pos).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_5_pos).setOnClickListener(onClick);

        view.findViewById(R.id.prof_btn_1_neg).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_2_neg).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_3_neg).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_4_neg).setOnClickListener(onClick);
        view.findViewById(R.id.prof_btn_5_neg).setOnClickListener(onClick);
    }


    /**
     * Shared listener for every answer button: it records the answer, moves the counter on, tracks
     * the event and advances the page.
     */
    public class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An id that passes the guard but matches no case keeps this false, so the tap counts
            // as a negative answer.
            boolean resp = false;
            // Only the buttons of the current question count: a second tap while its page fades
            // out would answer the next question.
            if (!getResources().getResourceEntryName(v.getId()).startsWith(String.format("prof_btn_%1d_", domanda + 1)))
                return;

            // Each case deselects the other button of the same pair, so at most one answer per
            // question stays highlighted, and sets resp to true only for the _pos button.
            switch (v.getId()) {
                case R.id.prof_btn_1_pos:
                    view.findViewById(R.id.prof_btn_1_neg).setSelected(false);
                    resp = true;  // Salvare risposta
                    break;
                case R.id.prof_btn_1_neg:
                    view.findViewById(R.id.prof_btn_1_pos).setSelected(false);
                    resp = false;  // Salvare risposta
                    break;
                case R.id.prof_btn_2_pos:
                    view.findViewById(R.id.prof_btn_2_neg).setSelected(false);
                    resp = true;  // Salvare risposta
                    break;
                case R.id.prof_btn_2_neg:
                    view.findViewById(R.id.prof_btn_2_pos).setSelected(false);
                    resp = false; // Salvare risposta
                    break;
                case R.id.prof_btn_3_pos:
                    view.findViewById(R.id.prof_btn_3_neg).setSelected(false);
                    resp = true;  // Salvare risposta
                    break;
                case R.id.prof_btn_3_neg:
                    view.findViewById(R.id.prof_btn_3_pos).setSelected(false);
                    resp = false; // Salvare risposta
                    break;
                case R.id.prof_btn_4_pos:
                    view.findViewById(R.id.prof_btn_4_neg).setSelected(false);
                    resp = true;  // Salvare risposta
                    break;
                case R.id.prof_btn_4_neg:
                    view.findViewById(R.id.prof_btn_4_pos).setSelected(false);
                    resp = false; // Salvare risposta
                    break;
                case R.id.prof_btn_5_pos:
                    view.findViewById(R.id.prof_btn_5_neg).setSelected(false);
                    resp = true;  // Salvare risposta
                    break;
                case R.id.prof_btn_5_neg:
                    view.findViewById(R.id.prof_btn_5_pos).setSelected(false);
                    resp = false; // Salvare risposta
                    break;
            }

            // The order matters: calc must receive the zero-based index before it is incremented,
            // and afterwards domanda equals the 1-based number of the question just answered.
            v.setSelected(true);
            calc(domanda, resp);
            domanda++;


            // Since domanda was already incremented, these names use the 1-based number of the
            // answered question; answering the first question positively builds prof_domanda_1 and
            // prof_risposta_1_pos.
            String image = String.format("prof_domanda_%1d", domanda);
            String pos = String.format("prof_risposta_%1d_pos", domanda);
            String neg = String.format("prof_risposta_%1d_neg", domanda);

            L.d("info: " + image);
            L.d("info: " + pos);
            L.d("info: " + neg);

            // Costruisco la label dell'evento
            int sid = getResources().getIdentifier(image, "string", getContext().getPackageName());
            // getIdentifier yields 0 when no resource has the name and getString then throws, so
            // string resources prof_domanda_N, prof_risposta_N_pos and prof_risposta_N_neg must
            // exist for N from 1 to 5.
            String domandaString = getString(sid);

            // Costruisco l'action dell'evento
            if (resp)
                sid = getResources().getIdentifier(pos, "string", getContext().getPackageName());
            else
                sid = getResources().getIdentifier(neg, "string", getContext().getPackageName());

            L.d("info: " + sid);
            L.d("-------------");
            String risposta = getString(sid);
            // Traccio l'evento
            GaTrackingManager.trackEvent("Evento Profilazione", domandaString, risposta, 1);

            // Mostro le domande
            show();
        }
    }


    /**
     * Copies the seven device scores for the chosen answer into one column of quest; a negative
     * answer to question 0, for example, writes 7, 7, 10, 8, 6, 6, 6 into quest[0..6][0]. The
     * parameter shadows the field, so the caller passes the index explicitly.
     */
    public void calc(int domanda, boolean esito) {
        for (int i = 0; i < 7; i++) {
            L.d("I: " + i);
            if (esito)
                quest[i][domanda] = rispPos[domanda][i];
            else
                quest[i][domanda] = rispNeg[domanda][i];
        }
    }

    /**
     * Moves forward to the page for the current domanda: it fades in page domanda+1 and fades out
     * page domanda, while 5 reveals the result page and computes the recommendation; values above
     * 5 do nothing.
     */
    public void show() {
        switch (domanda) {
            case 0:
                fadeInAnimation(view.findViewById(R.id.prof_page_1));
                break;
            case 1:
                fadeInAnimation(view.findViewById(R.id.prof_page_2));
                fadeOutAnimation(view.findViewById(R.id.prof_page_1));
                break;
            case 2:
                fadeInAnimation(view.findViewById(R.id.prof_page_3));
                fadeOutAnimation(view.findViewById(R.id.prof_page_2));
                break;
            case 3:
                fadeInAnimation(view.findViewById(R.id.prof_page_4));
                fadeOutAnimation(view.findViewById(R.id.prof_page_3));
                break;
            case 4:
                fadeInAnimation(view.findViewById(R.id.prof_page_5));
                fadeOutAnimation(view.findViewById(R.id.prof_page_4));
                break;
            case 5:
                fadeInAnimation(view.findViewById(R.id.prof_res));
                fadeOutAnimation(view.findViewById(R.id.prof_page_5));

                // Calcolo e mostro il dispositivo ottimo
                int dev = calcRes();
                showDevice(dev);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of show, used after onBack has decremented domanda: it fades in page domanda+1 and
     * fades out the page after it, so 4 hides the result and brings back question five.
     */
    public void hide() {
        switch (domanda) {
            case 0:
                fadeInAnimation(view.findViewById(R.id.prof_page_1));
                fadeOutAnimation(view.findViewById(R.id.prof_page_2));

                break;
            case 1:
                fadeInAnimation(view.findViewById(R.id.prof_page_2));
                fadeOutAnimation(view.findViewById(R.id.prof_page_3));
                break;
            case 2:
                fadeInAnimation(view.findViewById(R.id.prof_page_3));
                fadeOutAnimation(view.findViewById(R.id.prof_page_4));
                break;
            case 3:
                fadeInAnimation(view.findViewById(R.id.prof_page_4));
                fadeOutAnimation(view.findViewById(R.id.prof_page_5));
                break;
            case 4:
                fadeInAnimation(view.findViewById(R.id.prof_page_5));
                fadeOutAnimation(view.findViewById(R.id.prof_res));
                break;
            default:
                break;
        }
    }

    /**
     * Fills the result card for a device index from calcRes with model name, model code, HTML
     * description and banner; the code also becomes the card tag and drives the catalogue image
     * lookup.
     */
    public void showDevice(int device) {

        String name = "";
        String content = "";
        String code = "";
        int imageRes = 0;

        // An index outside 0 to 6 leaves name and code empty and the image resource at 0.
        switch (device) {
            case 0:
                name = "Samsung Galaxy S7 EDGE";
                code = "SM-G935F";
                content = getString(R.string.prof_gs7e);
                imageRes = R.drawable.banner_prof_s7e;
                break;
            case 1:
                name = "Samsung Galaxy S7";
                code = "SM-G930F";
                content = getString(R.string.prof_gs7);
                imageRes = R.drawable.banner_prof_s7;
                break;
            case 2:
                name = "Samsung Galaxy A5";
                content = getString(R.string.prof_ga5);
                code = "SM-A510F";
                imageRes = R.drawable.banner_prof_a5;
                break;
            case 3:
                name = "Samsung Galaxy A3";
                code = "SM-A310F";
                content = getString(R.string.prof_ga3);
                imageRes = R.drawable.banner_prof_a3;
                break;
            case 4:
                name = "Samsung Galaxy S6 EDGE+";
                code = "SM-G928F";
                content = getString(R.string.prof_gs6ep);
                imageRes = R.drawable.banner_prof_s6ep;
                break;
            case 5:
                name = "Samsung Galaxy S6 EDGE";
                content = getString(R.string.prof_gs6e);
                code = "SM-G925F";
                imageRes = R.drawable.banner_prof_s6e;
                break;
            case 6:
                name = "Samsung Galaxy S6";
                content = getString(R.string.prof_gs6);
                code = "SM-G920F";
                imageRes = R.drawable.banner_prof_s6;
                break;
        }

        GaTrackingManager.trackEvent("Evento Profilazione", "RISULTATI", name, 1);

        ((ImageView) view.findViewById(R.id.prof_iv)).setImageResource(imageRes);
        ((TextView) view.findViewById(R.id.prof_tv_title)).setText(name);
        ((MyWebView) view.findViewById(R.id.prof_webview)).loadDataHtml(content);
        // The click handler reads the code back from the view tag rather than from a captured
        // local.
        view.findViewById(R.id.prof_card).setTag(code);
        view.findViewById(R.id.prof_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only with a connection, because the product page needs the
                // network; otherwise a popup reports the error and the quiz stays on the result.
                if (HttpManager.isConnected(v.getContext())) {
                    // Se sono connesso al web
                    Bundle b = new Bundle();
                    b.putString("code", v.getTag().toString());
                    ((MainActivityV3) v.getContext()).updateMainContent(CatalogueProductFragment.class.getSimpleName(), b);
                    // Resetting after navigating away means the quiz starts again from question
                    // one when the user returns.
                    resetLayout();
                } else {
                    // Altrimenti avviso che non sono connesso
                    PopupManager.catalogueNetworkError(v.getContext(), null);
                }
            }
        });

        loadImage(code);
    }


    /**
     * Shows only the first page, without animation, and sets domanda back to 0; quest is left as
     * is because every column is rewritten before the result is computed again.
     */
    public void resetLayout() {
        view.findViewById(R.id.prof_page_1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.prof_page_2).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.prof_page_3).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.prof_page_4).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.prof_page_5).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.prof_res).setVisibility(View.INVISIBLE);

        domanda = 0;
    }

    /**
     * Asks FeedHelper for the catalogue and, once it arrives, loads the image of the article
     * matching the device code into prof_image; the start and error callbacks do nothing, so on a
     * failed sync the image is simply not set.
     */
    public void loadImage(final String code) {
        FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(CatalogModel catalog) {
                // The callback can arrive after the fragment has gone, so the view is touched only
                // while isAlive reports it still active.
                if (isAlive()) {
                    Article a = catalog.getArticleByDeviceCode(code);
                    // With no article for the code, the image view keeps whatever it showed
                    // before.
                    if (a != null)
                        LoadAsyncImage.loadImage(a.image, (ImageView) view.findViewById(R.id.prof_image));
                }
            }

            @Override
            public void onErrorSync(Exception e) {

            }
        });
    }

    /**
     * At the first question the back press goes to the base class; otherwise it steps back one
     * page and consumes the event. On the result page, for example, domanda goes from 5 to 4 and
     * hide fades question five back in.
     */
    @Override
    public boolean onBack() {
        // Torno alla domanda precedente, se ce n'è una
        boolean result;
        if (domanda == 0)
            result = super.onBack();
        else {
            domanda--;
            hide();
            result = true;
        }

        return result;
    }

    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return ProfilazioneFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, by removing the last fragment; every other item returns
        // false without reaching the base class.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivityV3) getActivity()).removeLastFregment();
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected void setToolbar(View view) {
        // After the base toolbar setup it applies the home section colours and a back arrow as the
        // up indicator.
        super.setToolbar(view);

        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);

        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }


    /**
     * Sums each device's five scores and returns the index with the largest total, where the
     * strict comparison keeps the lowest index on a tie. Five positive answers give device 0 a
     * total of 45 and device 1 a total of 46, the highest, so the result is 1; five negative
     * answers make device 2 win with 44.
     */
    public int calcRes() {
        res = new int[]{0, 0, 0, 0, 0, 0, 0};

        // Calcolo risultati
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 5; j++) {
                res[i] += quest[i][j];
            }
        }

        // Cerco il max
        int pos = 0;
        // All table scores are positive, so once five questions are answered some total exceeds
        // this starting 0 and pos comes from a real total.
        int max = 0;
        for (int i = 0; i < 7; i++) {
            if (res[i] > max) {
                pos = i;
                max = res[i];
            }
        }
        return pos;
    }


    /**
     * Make a view visible through a fade in animation.
     *
     * @param target the view to show
     */
    private void fadeInAnimation(final View target) {
        // The target becomes visible when this 150 ms fade starts, while a fade-out hides its
        // target only at the end, so during a transition both pages are briefly visible and their
        // buttons can be tapped.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        target.startAnimation(animation);
    }

    /**
     * Make a view invisible through a fade out animation.
     *
     * @param target the view to hide
     */
    private void fadeOutAnimation(final View target) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the page's space in the layout, so the other
                // pages do not shift when it hides.
                target.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        target.startAnimation(animation);
    }
}
