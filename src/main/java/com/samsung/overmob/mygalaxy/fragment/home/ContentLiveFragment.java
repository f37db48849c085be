/*
 * Shows the structure's events in a RecyclerView: once FeedHelper delivers the structure, initUI
 * orders the events and initRv binds them. Events that have not ended come first, in the
 * structure's own order. Ended events follow, sorted by ContentEvento's inverse date comparator.
 */
package com.samsung.overmob.mygalaxy.fragment.home;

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
import com.samsung.overmob.mygalaxy.data.structure.ContentEvento;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.network.FeedHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ContentLiveFragment extends Fragment {


    View view;
    Structure structure;
    RecyclerViewAdapter adapter;
    /**
     * Reused across callbacks; initUI clears it first, so a repeated structure delivery does not
     * duplicate events.
     */
    private ArrayList<AbsContent> listaEventi = new ArrayList<>();

    public ContentLiveFragment() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_content_live, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }


    public void initData() {

        FeedHelper.getInstance().retrieveStructure(true, new FeedHelper.StructureFeedListener() {

            @Override
            public void onStartSync() {
            }

            @Override
            public void onDataReady(Structure structure) {
                if (isAdded() && !isRemoving()) {
                    //qui rispondono i dati
                    ContentLiveFragment.this.structure = structure;
                    initUI();
                }
            }

            // A failed fetch leaves the list unbound, so the RecyclerView shows nothing.
            @Override
            public void onErrorSync(Exception e, int statusCode) {

            }

        });
    }

    /**
     * Creates a fresh adapter on each call and hands it listaEventi, so it must run after initUI
     * has filled the list.
     */
    public void initRv() {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.live_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        adapter = new RecyclerViewAdapter(getActivity(), structure);
        rv.setAdapter(adapter);
        adapter.replaceItem(listaEventi);
    }

    public void initUI() {

        ArrayList<AbsContent> listaEventiTmp = new ArrayList<>();
        listaEventi.clear();

        // Two passes over the events split them into ongoing and ended. Only the ended group is
        // sorted, because the first group keeps the structure's order.
        for (ContentEvento ce : structure.eventi) {
            if (!ce.isEnded()) {
                listaEventi.add(ce);
            }
        }

        for (ContentEvento ce : structure.eventi) {
            if (ce.isEnded())
                listaEventiTmp.add(ce);
        }

        Collections.sort(listaEventiTmp, ContentEvento.getDateComparatorInverse());

        listaEventi.addAll(listaEventiTmp);

        initRv();
    }
}
