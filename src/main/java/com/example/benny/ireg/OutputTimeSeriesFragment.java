/*
 * Displays results computed elsewhere: a header line and an expandable list built from a two-level
 * Dictionary. The values come from the arguments set by newInstance on first creation, and from
 * the saved bundle after recreation. onCreateView flattens the output into group titles and
 * key|value child rows, then binds them to the list and shows headerInfo above it.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.ExpandableListAdapter;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.TimeSeriesParams;

import java.util.ArrayList;
import java.util.List;

public class OutputTimeSeriesFragment extends Fragment {

    ProgressDialog loading;

    private OnFragmentInteractionListener mListener;

    private TimeSeriesParams timeSeriesParams;

    //region Declaration Components
    private TextView txtVariable;

    /**
     * Shown in txtDependantVariable above the list.
     */
    private String headerInfo;

    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapterPortrait;

    private List<String> listDataHeader;
    private Dictionary<String, List<String>> listDataChild;
    private View currentView;

    /**
     * Outer keys become list groups and inner entries become child rows; it is saved as a whole in
     * onSaveInstanceState.
     */
    private Dictionary<String, Dictionary<String, String>> output;
    //endregion

    public static OutputTimeSeriesFragment newInstance(String headerInfo, Dictionary<String, Dictionary<String, String>> output) {
        OutputTimeSeriesFragment fragment = new OutputTimeSeriesFragment();
        Bundle args = new Bundle();
        args.putString("headerInfo", headerInfo);
        args.putSerializable("output", output);
        fragment.setArguments(args);
        return fragment;
    }

    public OutputTimeSeriesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation; after recreation the saved bundle, which
        // holds the same two keys, is used instead.
        if (savedInstanceState == null) {
            hideKeyboard(getActivity());

            if (getArguments() != null) {
                headerInfo = getArguments().getString("headerInfo");
                output = (Dictionary<String, Dictionary<String, String>>) getArguments().getSerializable("output");
            }
        } else {
            headerInfo = savedInstanceState.getString("headerInfo");
            output = (Dictionary<String, Dictionary<String, String>>) savedInstanceState.getSerializable("output");
        }
    }

    /**
     * Passes listDataHeader and listDataChild to the adapter, so prepareListData must have run
     * first.
     */
    private void initForm() {
        expListView = (ExpandableListView) currentView.findViewById(R.id.lvExp);
        txtVariable = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txtVariable.setText(headerInfo);

        listAdapterPortrait = new ExpandableListAdapter(getActivity(),
                listDataHeader, listDataChild);

        expListView.setAdapter(listAdapterPortrait);
    }

    /**
     * Each outer key is appended as a group, and each inner entry becomes a row such as "a|1" for
     * key "a" and value "1", stored under that group's title.
     */
    private void prepareListData(Dictionary<String, Dictionary<String, String>> content) {
        listDataHeader = new ArrayList<String>();
        listDataChild = new Dictionary<String, List<String>>();

        // i matches the index of the key just appended, so listDataHeader.get(i) returns that same
        // key.
        int i = 0;
        for(String key : content.keySet()){
            listDataHeader.add(key);

            Dictionary<String, String> dchild = content.get(key);
            List<String> child = new ArrayList<String>();
            for (String ckey :
                    dchild.keySet()) {
                child.add(ckey + "|" + dchild.get(ckey));
            }
            listDataChild.put(listDataHeader.get(i),child);

            i++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        currentView = inflater.inflate(R.layout.fragment_time_series_output, container, false);
        // The lists are rebuilt on every view creation because they are not saved; a null output
        // makes this loop throw.
        prepareListData(output);
        initForm();

        return currentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Casts the context to Activity in order to find the focused view; when no view has focus it
     * returns without touching the keyboard.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = ((Activity) context).getCurrentFocus();
        if (currentFocusedView == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are saved so that onCreate can restore them without depending on the
        // arguments.
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        outState.putSerializable("output", output);
    }
}
