/*
 * Shows the news of one tag as a vertical list. Once the view is inflated, it asks FeedHelper for
 * the shared Structure, passing false as the first argument. When the data arrives while the
 * fragment is still attached, it builds a RecyclerView from it. The TAG argument picks the
 * content: the structure's first-tag string selects every item of ContentNews.TYPE, and any other
 * value filters by that tag.
 */
package com.samsung.overmob.mygalaxy.fragment.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.adapter.RecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.ContentNews;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.network.FeedHelper;

import java.util.ArrayList;

public class NewsListFragment extends Fragment {
    /**
     * Argument key for the tag this page lists; a missing key or an empty value leaves the list
     * without an adapter.
     */
    public static final String TAG = "page_tag";
    View view;
    Structure structure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_news_list, container, false);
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
                // The callback can arrive after the fragment has left its activity, when
                // getActivity and the view are no longer usable, so the data is dropped in that
                // case.
                if (isAdded() && !isRemoving()) {
                    structure = struct;
                    initUI();
                }
            }

            @Override
            public void onErrorSync(Exception e, int code) {

            }
        });
    }

    public void initUI() {
        // Expects the arguments to be set; initRv relies on structure having been assigned just
        // before this call.
        if(getArguments().containsKey(TAG)&&!getArguments().getString(TAG).equals(""))
            initRv(getArguments().getString(TAG));
    }

    public void initRv(String tag){
        ArrayList<AbsContent> list= new ArrayList<>();
        if(tag.equals(structure.getNewsFirstTagString())){
            // the first tab shows the list of type 3 instead of a tag filter
            list = structure.getListFromType(ContentNews.TYPE,null);
        }else{
            list = structure.getNewsByTag(tag);
        }
        RecyclerView rv =(RecyclerView) view.findViewById(R.id.news_list_rv);
        LinearLayoutManager manager =new LinearLayoutManager(getActivity());
        rv.setLayoutManager(manager);
        View headerView = getActivity().getLayoutInflater()
                .inflate(R.layout.item_header, rv, false);
        headerView.findViewById(R.id.title).setVisibility(View.GONE);
        headerView.findViewById(R.id.subtitle).setVisibility(View.GONE);
        // The adapter receives the whole Structure as well as the chosen items, which replace its
        // contents in the next step.
        RecyclerViewAdapter adapter =  new RecyclerViewAdapter(getActivity(),structure);
        adapter.replaceItem(list);
        rv.setAdapter(adapter);
    }
}
