/*
 * Inflates table_output and adds the view that IRTable.simpleTable builds from the fragment's
 * arguments into its llTable container.
 */
package com.example.benny.ireg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.IRTable;

import java.util.List;

/**
 * Shows one result table as a plain table, from the arguments "output" and "headerInfo" that
 * IROutput.commitSimpleTable sets.
 */
public class OutputTableFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.table_output, container, false);
        // Arguments must be set before the view is created; without them getArguments() returns
        // null and this line throws.
        Dictionary<String, List<String>> output = (Dictionary<String, List<String>>) getArguments().getSerializable("output");
        LinearLayout ll = (LinearLayout) currentView.findViewById(R.id.llTable);
        // If headerInfo is absent, getString returns null and that null is what simpleTable
        // receives.
        ll.addView(IRTable.simpleTable(getActivity(), getArguments().getString("headerInfo"), output, currentView));
        return currentView;
    }
}
