/*
 * Turns a clickable LinearLayout into the opener of a multi-choice dialog over Variable objects.
 * Each click inflates a new list, adapter and AlertDialog over the same variables list, showing a
 * progress dialog while it builds. Row taps flip selected flags in place. OK writes the selected
 * names into the target TextView and hands the whole list to the OnChooseVariablesListener.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.MultiVariableAdapter;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Multi-select dialog for variables, backed by MultiVariableAdapter
 */

public class IRLayoutMultiVariable implements Serializable {
    private LinearLayout llVariable;
    /**
     * When regressors is given, it is stored without copying, so selection changes are visible
     * through the caller's list too.
     */
    private ArrayList<Variable> variables;
    private OnChooseVariablesListener mOnChooseVariablesListener;

    public void setVariables(ArrayList<Variable> variables) {
        this.variables = variables;
    }

    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public IRLayoutMultiVariable(
            ArrayList<Variable> regressors,
            final TextView txtRegressors,
            final String titleDialog,
            final int layoutID,
            final View view,
            final Activity activity){

        // With no regressors the list starts empty and the TextView is left untouched. With
        // regressors, txtRegressors must be non-null, since setText is called on it unchecked with
        // text from Helper.getStringSelectedVariables.
        if(regressors == null) {
            variables = new ArrayList<>();
        }else {
            this.variables = regressors;
            txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
        }

        llVariable = (LinearLayout) view.findViewById(layoutID);
        // The dialog is rebuilt on every click from the current field, so each opening reflects
        // variables as it is then, including a list replaced through setVariables.
        llVariable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before building and dismissed just before the new
                // dialog appears; all of it runs on the UI thread inside one click.
                final ProgressDialog progressDialog = Loading.create(activity, activity.getString(R.string.loading_items));
                progressDialog.show();
                final LayoutInflater inflater = LayoutInflater.from(activity);
                View variableDialogView = inflater.inflate(R.layout.form_variable, null);
                ListView listView = (ListView) variableDialogView.findViewById(R.id.list_variable);
                final MultiVariableAdapter regressorAdapter = new MultiVariableAdapter(activity, R.layout.item_variable, variables);
                listView.setAdapter(regressorAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //toggle the selection of the clicked item
                        for(int index=0;index<variables.size();index++){
                            // Flips only the clicked row's flag, then refreshes the adapter so its
                            // check state redraws.
                            if(index == position){
                                variables.get(index).setSelected(!variables.get(index).isSelected());
                            }
                        }
                        regressorAdapter.notifyDataSetChanged();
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
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> strings = Helper.getSelectedVariables(variables);
                        // The text update and the choose callback both depend on txtRegressors
                        // being non-null; selections toggled before Cancel stay set regardless.
                        if (txtRegressors != null) {
                            txtRegressors.setText(Helper.arrayToString(strings));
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
                progressDialog.dismiss();
                alertDialog.show();
            }
        });
    }

    /**
     * Relies on the layout found in the constructor; it hides or shows the whole opener.
     */
    public void setVisibility(int visibility){
        llVariable.setVisibility(visibility);
    }

    public void setOnChooseListener(OnChooseVariablesListener mListener){
        mOnChooseVariablesListener = mListener;
    }

    /**
     * Gives the listener the whole list, selected and unselected; without a listener nothing
     * happens.
     */
    public void choose(ArrayList<Variable> variables) {
        if(mOnChooseVariablesListener != null)
        {
            mOnChooseVariablesListener.onChoose(variables);
        }
    }
}
