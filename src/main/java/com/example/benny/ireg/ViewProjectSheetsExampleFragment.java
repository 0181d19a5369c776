/*
 * Shows the bundled example project sheets as a list. setData loads each named example from the
 * cache and marks it as an example. It turns each sheet into a row map of name, data type and
 * formatted creation date for LazyAdapter. A tapped row opens ActivityProjectSheetDetails with the
 * reshaped sheet. Once the adapter is set, the progress bar is hidden and the content is shown.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DatabaseHandler;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ViewProjectSheetsExampleFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private LazyAdapter adapter;
    private DatabaseHandler db;
    private FrameLayout contentMain;
    private ProgressBar progressBar;
    private ListView list;

    // parent data
    private Dictionary<String, double[]> variables;
    private static final String ARG_VARIABLES = "variables";

    public ViewProjectSheetsExampleFragment() {}

    public static ViewProjectSheetsExampleFragment newInstance(Dictionary<String, double[]> variables) {
        ViewProjectSheetsExampleFragment fragment = new ViewProjectSheetsExampleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VARIABLES, variables);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new DatabaseHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_variables, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be looked up before initView, because setData writes to them.
        setViews(view);
        initView();
    }

    private void initView() {
        setData();
    }

    private void setViews(View view) {
        contentMain = (FrameLayout)view.findViewById(R.id.content_main);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        list = (ListView)view.findViewById(R.id.list);
    }

    private void setData() {

        // check if example has been inserted
        final ArrayList<IRFile> list1 = new ArrayList<>();
        // list1 is created empty just above, so the examples are loaded on every call.
        if (list1.size() <= 0)
            insertExamples(list1);

        // pull all projectsheets
        ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
        // Rows are added in the same order as list1, so a clicked position indexes list1 directly.
        for (IRFile p : list1) {
            Date d = new Date(p.getCreatedDate());
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(Constant.KEY_TITLE, p.getName());
            map.put(Constant.KEY_INFO, p.getDataType().toString());
            // The creation time is read as milliseconds and shown in the pattern year/month/day
            // hour.minute.
            map.put(Constant.KEY_SUBTITLE, DateFormat.format("yyyy/MM/dd HH.mm", d).toString());
            list2.add(map);
        }
        adapter = new LazyAdapter(getActivity(), list2);
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityProjectSheetDetails.class);
                intent.putExtra("projectSheet", FileCreator.reshapProjectSheet(list1.get(position)));
                startActivity(intent);
            }
        });
        contentMain.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each name is resolved through getCacheFile and parsed. A file that fails is printed and
     * skipped, so the list can hold fewer than the nine names.
     */
    private void insertExamples(List<IRFile> list1) {
        List<String> examples = new ArrayList<>();
        examples.add("binary_TBL19-1_greene.iman");
        examples.add("commute.iman");
        examples.add("gdp_VECM_Griffiths.iman");
        examples.add("grunfeld.iman");
        examples.add("mroz_iv.iman");
        examples.add("mroz_LSDV.iman");
        examples.add("phillip_VAR_Griffiths.iman");
        examples.add("produc.iman");
        examples.add("Stockon96.iman");

        for (String ex : examples) {
            try {
                IRFile ps = FileCreator.getProjectSheet(getActivity(), FileCreator.getCacheFile(getActivity(), ex));
                // mark as example file
                ps.setFileType(1);
                list1.add(ps);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard when the fragment leaves its activity.
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
