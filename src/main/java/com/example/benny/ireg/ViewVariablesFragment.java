/*
 * Lists each variable of a stored sheet with its observation count, and opens that variable's
 * series as a full-screen chart when its row is tapped. newInstance puts the sheet into the
 * arguments bundle. onCreate reads it back, replaces it with the stored copy and keeps that copy's
 * variables. onViewCreated finds the views and calls setData, which fills the list from those
 * variables and swaps the progress bar for the content.
 */
package com.example.benny.ireg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The VARIABLES page of ActivityProjectSheetDetails: one row per variable of the sheet; a tap
 * shows its series as a line chart.
 */
public class ViewVariablesFragment extends Fragment {
    /**
     * Key under which newInstance stores the sheet and onCreate reads it back.
     */
    private static final String ARG_PROJECT_SHEET = "projectSheet";
    private IRFile projectSheet;
    /**
     * Stays null when there is no argument or the restore throws; setData then shows an empty
     * list.
     */
    private Dictionary<String, double[]> variables;

    private FrameLayout contentMain;
    private ProgressBar progressBar;
    private ListView list;

    public ViewVariablesFragment() {
        // Required empty public constructor
    }

    public static ViewVariablesFragment newInstance(IRFile projectSheet) {
        ViewVariablesFragment fragment = new ViewVariablesFragment();
        Bundle args = new Bundle();
        // putSerializable requires the sheet to be Serializable, and the fragment keeps it across
        // re-creation through the arguments.
        args.putSerializable(ARG_PROJECT_SHEET, projectSheet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The argument is a reshaped sheet without data, so the variables are read from the stored
     * sheet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable(ARG_PROJECT_SHEET);
            if (projectSheet != null)
                try {
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    variables = projectSheet.getVariables();
                } catch (Exception e) {
                    // A failed restore is only printed, so the screen still opens with no rows.
                    e.printStackTrace();
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_variables, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentMain = (FrameLayout) view.findViewById(R.id.content_main);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (ListView) view.findViewById(R.id.list);
        // setData uses all three views, so they must be assigned before it runs.
        setData();
    }

    private void setData() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        if (variables != null) {
            for (String name : variables.keySet()) {
                HashMap<String, String> map = new HashMap<>();
                map.put(Constant.KEY_TITLE, name);
                // The count shown is the length of the variable's value array.
                map.put(Constant.KEY_INFO, getString(R.string.observations, variables.get(name).length));
                rows.add(map);
            }
        }
        list.setAdapter(new LazyAdapter(getActivity(), rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were added in keySet() order, so the tapped position indexes the same name;
                // with no variables the list is empty and this never fires.
                showGraph(variables.get(variables.keySet().get(position)));
            }
        });
        // The content is shown only after the adapter and the listener are in place.
        contentMain.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The chart covers the whole screen; back returns to the tabs.
     */
    private void showGraph(double[] values) {
        // Replaces the activity's root content view rather than a container of this fragment; the
        // back-stack entry lets back undo the replace.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, ViewGraphFragment.newInstance(values), Constant.TAG_GRAPH)
                .addToBackStack(Constant.TAG_GRAPH)
                .commit();
    }
}
