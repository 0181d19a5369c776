/*
 * Turns a clickable LinearLayout into the opener of a multi-choice list dialog over plain strings.
 * The constructor wraps each string, builds the list, adapter and AlertDialog once, and wires the
 * layout's click to show that same dialog, so selections persist between openings. Tapping a row
 * flips its flag in place. OK writes the selected names into the target TextView and passes the
 * full list to the choose listener.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.MultiStringAdapter;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select dialog for string items, backed by MultiStringAdapter
 */

public class IRLayoutMultiString implements Serializable {
    private LinearLayout llVariable;
    /**
     * Every string with its selected flag; the adapter and all click handlers read and change this
     * one list.
     */
    private ArrayList<MultiString> variables;
    private OnChooseMultiStringListener onChooseMultiStringListener;
    private OnShowItemsListener mOnShowItemsListener;

    public void setVariables(ArrayList<MultiString> variables) {
        this.variables = variables;
    }

    public ArrayList<MultiString> getVariables() {
        return variables;
    }

    public IRLayoutMultiString(
            List<String> strings,
            final TextView txtVariable,
            final String titleDialog,
            final int layoutID,
            final View view,
            final Activity activity){

        // The field is still null when the constructor runs, so the list is always built here: one
        // MultiString per input string, in the same order.
        if(getVariables() == null)
        {
            variables = new ArrayList<>();
            for (int i = 0; i < strings.size(); i++){
                MultiString multiString = new MultiString(strings.get(i));
                variables.add(multiString);
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, because the view becomes the dialog body through setView.
        final View variableDialogView = inflater.inflate(R.layout.form_variable, null);
        ListView listView = (ListView) variableDialogView.findViewById(R.id.list_variable);
        final MultiStringAdapter adapter = new MultiStringAdapter(activity, R.layout.item_variable, variables);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //toggle the selection of the clicked item
                for(int index=0;index<variables.size();index++){
                    // Only the row at the clicked position flips, and notifyDataSetChanged redraws
                    // the list so the new check state shows.
                    if(index == position){
                        variables.get(index).setSelected(!variables.get(index).isSelected());
                    }

                }
                adapter.notifyDataSetChanged();
            }
        });
        Helper.setListViewHeightBasedOnChildren(listView);

        // build the selection dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View dialogTitle = inflater.inflate(R.layout.dialog_title, null);
        TextView lblTitle = (TextView) dialogTitle.findViewById(R.id.lblTitle);
        lblTitle.setText(titleDialog);
        alert.setCustomTitle(dialogTitle);
        alert.setView(variableDialogView);
        alert.setCancelable(true);
        // Row taps change variables as they happen, so Cancel or dismissing leaves them set; OK
        // only reports them.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> strings = getSelectedVariables(variables);
                // The text update and the choose callback are both skipped when no TextView was
                // given, so the listener hears about choices only when txtVariable is non-null.
                if (txtVariable != null) {
                    txtVariable.setText(Helper.arrayToString(strings));
                    choose(variables);
                }
                dialog.dismiss();
            }

        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = alert.create();

        // Looked up in the passed view by layoutID and cast to LinearLayout; an id that is absent
        // there makes the listener call fail.
        llVariable = (LinearLayout) view.findViewById(layoutID);
        llVariable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });
    }

    /**
     * Collects the names of selected items in list order, and returns an empty list when none are
     * selected.
     */
    private ArrayList<String> getSelectedVariables(ArrayList<MultiString> variables){
        ArrayList<String> icons = new ArrayList<>();
        for (MultiString icon : variables) {
            if(icon.isSelected()){
                icons.add(icon.getName());
            }
        }
        return  icons;
    }

    public void setVisibility(int visibility){
        llVariable.setVisibility(visibility);
    }

    public void setOnChooseListener(OnChooseMultiStringListener mListener){
        onChooseMultiStringListener = mListener;
    }

    /**
     * Passes the whole list, selected and unselected, to the listener; with no listener set it
     * does nothing.
     */
    public void choose(ArrayList<MultiString> lists) {
        if(onChooseMultiStringListener != null)
        {
            onChooseMultiStringListener.onChoose(lists);
        }
    }

    public void setOnShowItemsListener(OnShowItemsListener mOnShowItemsListener){
        this.mOnShowItemsListener = mOnShowItemsListener;
    }

    /**
     * Forwards to the OnShowItemsListener when one is set and otherwise does nothing; onHide works
     * the same way.
     */
    public void onShow() {
        if(mOnShowItemsListener != null)
        {
            mOnShowItemsListener.onShow();
        }
    }

    public void onHide() {
        if(mOnShowItemsListener != null)
        {
            mOnShowItemsListener.onHide();
        }
    }
}
