/*
 * Lets the user search help messages and shows the matches in a list. Text from the search field,
 * typed or sent by the button, goes to LithiumFeedHelper.searchMessage. Its callbacks drive a
 * loading spinner, a toast when nothing is found, or a results list. The results list gets a
 * header with its own search field. The field reference then points at that header field, and
 * toggleLayout chooses between the search screen and the results screen by whether that field is
 * empty.
 */
package com.samsung.overmob.mygalaxy.fragment.assistenza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.HeaderRecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.LithiumMessage;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.network.LithiumFeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PersonalAssistantFragment extends AbsFragmentV3 {

    /**
     * Root view inflated in onCreateView; initUI, toggleLayout and the search callbacks find child
     * views through it, so it must be set before initUI runs.
     */
    View view;


    private RecyclerView rv;
    /**
     * Holds the layout's search field at first and, after each search that finds results, the
     * field inside the new list header; doSearch, toggleLayout and onResume read whichever it
     * holds.
     */
    private EditText searchEditText;


    int progress = 0;


    public PersonalAssistantFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The window pans rather than resizes when the keyboard opens; the flag is set on the
        // activity's whole window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        view = inflater.inflate(R.layout.fragment_personal_assistant, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();


    }


    public void initUI() {
        searchEditText = (EditText) view.findViewById(R.id.search_text);
        // The listener field is created when the instance is built, so it is already set here; the
        // keyboard action and the button both end in doSearch.
        searchEditText.setOnEditorActionListener(editorActionListener);
        view.findViewById(R.id.search_butt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });

        // No adapter is set yet; the list stays empty until printResults supplies one.
        rv = (RecyclerView) view.findViewById(R.id.message_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        rv.setLayoutManager(llm);

    }

    /**
     * Chooses the screen by the current query: an empty field shows the search layout, and any
     * text shows the results layout. After printResults the field is the header's copy, so a query
     * such as "wifi" that found messages leads to the results screen.
     */
    private void toggleLayout() {

        if (searchEditText.getText().length() == 0) {
            view.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.result_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.search_layout).setVisibility(View.GONE);
            view.findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the current text, an empty string included. Each callback checks isAlive first, so no
     * view is touched once the fragment is gone.
     */
    private void doSearch() {
        String searchString = searchEditText.getText().toString();
        L.d("Ricerco " + searchString);
        LithiumFeedHelper.getInstance().searchMessage(searchString, new LithiumFeedHelper.LithiumFeedListener() {
            @Override
            public void onStartSync() {
                if (isAlive())
                    view.findViewById(R.id.personal_loading).setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataReady(ArrayList<LithiumMessage> messageList) {
                if (isAlive()) {
                    // With an empty list the results and layout are left unchanged, so the
                    // previous screen stays behind the toast.
                    if (messageList.size() > 0) {
                        printResults(messageList);
                        toggleLayout();
                    } else {
                        Toast.makeText(getContext(), "Nessun risultato, prova con un'altra ricerca", Toast.LENGTH_SHORT).show();
                    }
                    view.findViewById(R.id.personal_loading).setVisibility(View.GONE);

                    // The keyboard is dismissed after every completed search, whether or not
                    // anything was found.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }

            }

            @Override
            public void onErrorSync(Exception e) {
                if (isAlive())
                    view.findViewById(R.id.personal_loading).setVisibility(View.GONE);
            }
        });

    }

    private void printResults(ArrayList<LithiumMessage> messageList) {
        // This local view hides the fragment root. It is the header, inflated against rv for
        // layout parameters but not attached, because the adapter places it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.personal_assistance_header, rv, false);
        view.findViewById(R.id.search_butt_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });

        // Read before the field is replaced, or the query would be lost to the header's empty
        // field.
        String searchString = searchEditText.getText().toString();

        // The header carries its own search field, which takes over from the original one
        searchEditText = (EditText) view.findViewById(R.id.search_text_header);
        searchEditText.setText(searchString);
        searchEditText.setOnEditorActionListener(editorActionListener);

        HeaderRecyclerViewAdapter adapter = new HeaderRecyclerViewAdapter(getActivity(), view, messageList);
        rv.setAdapter(adapter);

    }


    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Because && binds tighter than ||, the key test applies only when an event exists.
            // IME search or done actions pass even with a null event. Returning true consumes the
            // action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                doSearch();
                return true;
            }
            return false;
        }

    };


    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        super.onResume();

        // If the field still has text on return, the search runs again. Otherwise only the search
        // layout is shown, which is also what happens on the first resume.
        if (searchEditText.getText().toString().length() > 0) {
            doSearch();
        } else {
            toggleLayout();
        }

    }

    @Override
    public String getFragmentName() {
        return PersonalAssistantFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops this fragment; other items return false and are left to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivityV3) getActivity()).removeLastFregment();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void setToolbar(View toolbar) {
        super.setToolbar(toolbar);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }


}
