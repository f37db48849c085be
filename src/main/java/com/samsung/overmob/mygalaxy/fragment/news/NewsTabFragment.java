/*
 * Hosts the news section as swipeable tabs, one page per tag. After the view is created it fetches
 * the Structure through FeedHelper. If the fragment is still alive, it builds the tag list, a
 * NewsPagerAdapter and a SlidingTabLayout whose indicator and divider take each tag's color. Only
 * then, if the arguments carry a detail id, it hands that id to MainActivityV3 to show
 * DetailFragment, so the detail request is handled after the tabs exist.
 */
package com.samsung.overmob.mygalaxy.fragment.news;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.NewsPagerAdapter;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.view.SlidingTabLayout;

import java.util.ArrayList;

public class NewsTabFragment extends AbsFragmentV3 {
    /**
     * Key read from this fragment's arguments and reused as the key in the bundle given to
     * DetailFragment.
     */
    public static final String DETAIL_ID = "id_detail";
    View view;
    ViewPager pager;
    ArrayList<String> tags;
    NewsPagerAdapter adapter;
    Structure structure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_news_tab, container, false);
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
                if (isAlive()) {
                    structure = struct;
                    initUI();
                }
            }

            @Override
            public void onErrorSync(Exception e, int code) {

            }
        });
    }

    public void initUI(){
        initPager();
    }

    public void initPager(){
        tags = new ArrayList<>();
        tags.add(structure.getNewsFirstTagString());
        // The first-tag string is placed first before getAllTag is asked for the list, and the
        // returned list replaces the field; page and tab position i both map to tags.get(i).
        tags = structure.getAllTag(tags);
        adapter = new NewsPagerAdapter(getChildFragmentManager(), getActivity(), tags);
        pager = (ViewPager) view.findViewById(R.id.news_pager);
        pager.setAdapter(adapter);
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.news_tab);
        mSlidingTabLayout.setViewPager(pager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Indicator and divider share the same color, looked up by the tag name at the
                // tab's position.
                return structure.getTagColorFromName(tags.get(position));
            }

            @Override
            public int getDividerColor(int position) {
                return structure.getTagColorFromName(tags.get(position));
            }
        });

        // A missing or empty id skips the detail; the arguments must not be null here.
        if(getArguments().containsKey(DETAIL_ID)&& !getArguments().getString(DETAIL_ID).equals(""))
            openDetail(getArguments().getString(DETAIL_ID));
    }

    public void openDetail(String id){
        Bundle args = new Bundle();
        args.putString(DETAIL_ID, id);
        // Removing the id from the arguments means a later run of initPager on this instance will
        // not open the same detail again.
        getArguments().remove(DETAIL_ID);
        ((MainActivityV3) getActivity()).updateMainContent(DetailFragment.class.getSimpleName(), args);
    }

    @Override
    public String getFragmentName() {
        return "News";
    }

    @Override
    public void onResume() {
        ((MainActivityV3)getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo,"");
        super.onResume();
    }

    @Override
    protected void setToolbar(View view) {
        super.setToolbar(view);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_light);
    }
}
