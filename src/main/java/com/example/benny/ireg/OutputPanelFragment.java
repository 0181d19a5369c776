/*
 * Shows a precomputed nested result dictionary as an expandable list, with a header text above it.
 * On first creation the header and the output come from the arguments; after recreation they come
 * from the state saved in onSaveInstanceState. Each time a view is created, onCreateView flattens
 * the output into group headers and child rows with prepareListData, and then hands those lists to
 * an ExpandableListAdapter in initForm.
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

public class OutputPanelFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private View currentView;
    ProgressDialog loading;
    private Dictionary<String, Dictionary<String, String>> output;
    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapterPortrait;
    private Dictionary<String, List<String>> listDataChild;
    private List<String> listDataHeader;
    private TextView txtVariable;
    private String headerInfo;
    private TimeSeriesParams timeSeriesParams;


    public OutputPanelFragment() {
    }


    /**
     * Only the header goes into the bundle; onCreate also reads an "output" argument, which
     * callers must add themselves.
     */
    public static OutputPanelFragment newInstance(String headerInfo, String par2) {
        OutputPanelFragment fragment = new OutputPanelFragment();
        Bundle args = new Bundle();
        args.putString("headerInfo", headerInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state replaces the arguments entirely after recreation, so the header and output
        // saved below are the ones shown.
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
     * Must run after prepareListData, because the adapter is built from the header and child lists
     * that method fills.
     */
    private void initForm() {
        expListView = (ExpandableListView) currentView.findViewById(R.id.lvExp);
        txtVariable = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txtVariable.setText(headerInfo);
        listAdapterPortrait = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapterPortrait);
    }

    /*
 * Preparing the list data
 */
    private void prepareListData(Dictionary<String, Dictionary<String, String>> output) {
        listDataHeader = new ArrayList<>();
        listDataChild = new Dictionary<>();
        if (output == null)
            return;

        int i = 0;
        for (String header : output.keySet()) {
            // Adding header data
            listDataHeader.add(header);

            // Adding child data
            Dictionary<String, String> entry = output.get(header);
            List<String> child = new ArrayList<>();
            for (String key : entry.keySet()) {
                child.add(key + "|" + entry.get(key));
            }
            // i always indexes the header added in this pass, so listDataHeader.get(i) is the same
            // as header.
            listDataChild.put(listDataHeader.get(i), child);
            i++;
        }
    }

    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) context).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        outState.putSerializable("output", output);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false uses the container only for layout parameters and leaves attaching the
        // view to the fragment manager.
        currentView = inflater.inflate(R.layout.fragment_time_series_output, container, false);
        prepareListData(output);
        initForm();
        return currentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
