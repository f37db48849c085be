/*
 * Shows the detail screen for one content item. After the view exists, initData asks FeedHelper
 * for the Structure. When that callback arrives and the fragment is still alive, initUI finds the
 * item from the id string in the arguments. If found, initContent fills the title, teaser, image,
 * action button and HTML description and then marks the item read; otherwise the screen closes
 * itself. The structure field must be set before initContent runs, because event colouring reads
 * tag colours from it. The secondary button leaves this screen either for Home on its Live tab
 * (events) or for the list of the item's type.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.ContentEvento;
import com.samsung.overmob.mygalaxy.data.structure.ContentNews;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.home.HomeFragment;
import com.samsung.overmob.mygalaxy.fragment.news.NewsTabFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;
import com.samsung.overmob.mygalaxy.view.MyWebView;

@SuppressLint("NewApi") public class DetailFragment extends AbsFragmentV3 {
    /**
     * Argument key whose value is the content id as a decimal string, e.g. "42" leads to
     * getContentFromId(42); ListFragment also uses it to forward a pending detail.
     */
    public static final String DETAIL_ID = "id_detail";
    View view;
    Structure structure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public void initData() {
        FeedHelper.getInstance(getContext()).retrieveStructure(false, new FeedHelper.StructureFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(Structure struct) {
                // The feed callback can arrive after the fragment is gone, so views and the
                // activity are touched only while it is alive.
                if (DetailFragment.this.isAlive()) {
                    structure = struct;
                    initUI();
                }
            }

            @Override
            public void onErrorSync(Exception e, int statusCode) {

            }
        });
    }

    public void initUI() {
        Bundle arg = getArguments();
        AbsContent content = null;
        // An empty id string is excluded here; a non-numeric one makes Integer.valueOf throw.
        if (arg != null && arg.containsKey(DETAIL_ID) && !arg.getString(DETAIL_ID).equals("")) {
            content = structure.getContentFromId(Integer.valueOf(arg.getString(DETAIL_ID)).intValue());
        }
        // A missing or unknown id closes this screen instead of leaving an empty layout.
        if (content != null) {
            initContent(content);
            // setRead runs after initContent, so the tracking event inside initContent still sees
            // the unread state on the first opening.
            content.setRead();
        } else {
            ((MainActivityV3) getActivity()).removeLastFregment();
        }
    }

    public void initContent(final AbsContent content) {
        TextView title = (TextView) view.findViewById(R.id.detail_tv_title);
        TextView subTitle = (TextView) view.findViewById(R.id.detail_tv_subtitle);
        Button btn = (Button) view.findViewById(R.id.detail_btn);
        ImageView iv = (ImageView) view.findViewById(R.id.detail_iv);
        MyWebView wv = (MyWebView) view.findViewById(R.id.detail_webview);
        // Each text, image and web part is hidden when its source string is empty, so the layout
        // collapses around what is present; title and teaser go through Html.fromHtml so inline
        // markup renders.
        if (!content.getTitle().equals("")) {
            title.setText(Html.fromHtml(content.getTitle()));
            // The event value is 1 when the item was not yet read and 0 otherwise; because setRead
            // comes later, the first opening reports 1 and later openings report 0.
            GaTrackingManager.trackEvent("Schermata Contentuto", "tipo_" + content.getType(), content.getTitle(), content.isRead() ? 0L : 1L);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!content.getTeaser().equals("")) {
            subTitle.setText(Html.fromHtml(content.getTeaser()));
        } else {
            subTitle.setVisibility(View.GONE);
        }
        if (!content.getImage().equals("")) {
            LoadAsyncImage.loadImage(content.getImage(), iv);
        } else {
            iv.setVisibility(View.GONE);
        }
        // The literal text "null" counts as no action, the same as an empty string.
        if (!content.getAction().equals("") && !content.getAction().equals("null")) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking hands the action and its payload to ActionManagerExternal, which
                    // decides what to launch.
                    ActionManagerExternal.actionManger(getContext(), content.getAction(), content.getContentAction());
                }
            });
            btn.setText(content.getButtonTitle());
        } else {
            btn.setVisibility(View.GONE);
        }
        L.d("initContent: " + content.getId());
        if (!content.getDescription().equals("")) {
            wv.loadDataHtml(content.getDescription());
        } else {
            wv.setVisibility(View.GONE);
        }

        // Only news relabels the secondary button; other types keep the label from the layout.
        if (content.getType() == ContentNews.TYPE) {
            Button btnGoTo = (Button) view.findViewById(R.id.detail_btn_visualizza);
            btnGoTo.setText("VISUALIZZA TUTTE");
        }

        // The listener is set for every type; the target depends on the type at click time.
        view.findViewById(R.id.detail_btn_visualizza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getType() == ContentEvento.TYPE) {
                    Bundle b = new Bundle();
                    b.putString("pager_position", "" + 2);
                    MainActivityV3 activity = (MainActivityV3) getActivity();
                    // Home is the first entry: the screens above it are popped at once, so the Home request below
                    // finds Home as current and reopens it on the Live tab.
                    getFragmentManager().popBackStackImmediate(getFragmentManager().getBackStackEntryAt(0).getId(), 0);
                    activity.updateMainContent(HomeFragment.class.getSimpleName(), b);
                } else {
                    Bundle b = new Bundle();
                    // The type travels as a string, the form ListFragment parses; e.g. a type of 3
                    // is sent as "3".
                    b.putString(ListFragment.LIST_ID, "" + content.getType());
                    ((MainActivityV3) getActivity()).removeLastFregment();
                    // The detail is removed first. A new list is opened only if neither a news tab
                    // nor a list screen is still in the back stack; otherwise removing the detail
                    // has already revealed that existing screen. The if/else below is the body of
                    // this braceless if.
                    if (!((MainActivityV3) getActivity()).backStackContainsFragment(NewsTabFragment.class.getSimpleName()) &&
                            !((MainActivityV3) getActivity()).backStackContainsFragment(ListFragment.class.getSimpleName()))
                        if (content.getType() == ContentNews.TYPE) {
                            ((MainActivityV3) getActivity()).updateMainContent(NewsTabFragment.class.getSimpleName(), b);
                        } else {
                            ((MainActivityV3) getActivity()).updateMainContent(ListFragment.class.getSimpleName(), b);
                        }
                }
            }
        });

        // Events colour the title band with the 80 variant and the subtitle with the plain tag
        // colour, both keyed by the item's first tag.
        if (content.getType() == ContentEvento.TYPE) {
            view.findViewById(R.id.detail_tv_title).setBackgroundColor(structure.getTagColor80FromName(content.getFirstTag()));
            view.findViewById(R.id.detail_tv_subtitle).setBackgroundColor(structure.getTagColorFromName(content.getFirstTag()));
        }
    }

    /**
     * The logo is reset on each resume, so it comes back after another screen has changed it.
     */
    @Override
    public void onResume() {
        ((MainActivityV3)getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo,"");
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return DetailFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The up arrow closes only this detail and reports the click as consumed; any other item
        // returns false and is left to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivityV3) getActivity()).removeLastFregment();
                return ret;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Applies the home section colours and the back-arrow icon on top of the base toolbar setup.
     */
    @Override
    protected void setToolbar(View view) {
        super.setToolbar(view);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }
}
