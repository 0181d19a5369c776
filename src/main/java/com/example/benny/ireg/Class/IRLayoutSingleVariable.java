/*
 * Shows a pick-one dialog over a list of Variable objects and maintains their selected flags. Both
 * constructors copy the caller's variables into this.variables with a parallel variableNames list.
 * They then attach a click listener, either to the layout idLayout or to txtVariable itself. Each
 * click builds a new dialog from one shared builder. A row click leaves at most the clicked flag
 * set, records the current variable, hands the whole list to the OnChooseVariablesListener, writes
 * the name into txtVariable and closes the dialog.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.SingleStringAdapter;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

public class IRLayoutSingleVariable implements Serializable {
    private AlertDialog alertDialog;
    private Variable variable;
    private ArrayList<Variable> variables;
    private ArrayList<String> variableNames;
    private OnChooseVariablesListener mOnChooseVariablesListener;

    public IRLayoutSingleVariable(ArrayList<Variable> variablesLR, final TextView txtVariable, String titleDialog, int idLayout, View parent, final Activity activity){

        // Computed from the caller's list before the copies below exist.
        variable = Helper.getSelectedVariable(variablesLR);

        // variables has no initializer, so it is null here and this branch always runs. New
        // Variable objects mean the dialog's flag changes hit these copies, not the caller's.
        // Names are added in the same order, so variableNames.get(i) names variables.get(i), which
        // the row position relies on.
        if(getVariables() == null) {
            this.variables = new ArrayList<>();
            this.variableNames = new ArrayList<>();
            for (int i = 0; i < variablesLR.size(); i++) {
                Variable newModel = new Variable(
                        variablesLR.get(i).getName(),
                        variablesLR.get(i).getValues(),
                        variablesLR.get(i).isSelected());
                variableNames.add(newModel.getName());
                this.variables.add(newModel);
            }
        }

        // Shared across clicks; each click replaces its title and view before create().
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // idLayout must name a LinearLayout in parent, or this cast fails.
        LinearLayout layout = (LinearLayout) parent.findViewById(idLayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(activity);
                View v1 = li.inflate(R.layout.form_variable, null);
                final ListView listViewVariable = (ListView) v1.findViewById(R.id.list_variable);

                // Reads the variableNames field at click time, so a setVariables call changes the
                // list shown at the next opening.
                final SingleStringAdapter adapter = new SingleStringAdapter(activity, R.layout.single_variable, variableNames);

                View v0 = li.inflate(R.layout.dialog_title, null);
                TextView lblTitle = (TextView)v0.findViewById(R.id.lblTitle);
                lblTitle.setText(titleDialog);

                alertDialogBuilder.setCustomTitle(v0); // set title
                alertDialogBuilder.setView(v1);

                listViewVariable.setAdapter(adapter);
                listViewVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // variable becomes the clicked entry even when its flag is toggled off.
                        // With flags [true,false,false], clicking row 0 gives [false,false,false]
                        // and clicking row 2 gives [false,false,true].
                        variable = variables.get(position);
                        for (int i = 0; i < variables.size(); i++) {
                            if (i != position) {
                                variables.get(i).setSelected(false);
                            } else {
                                variables.get(i).setSelected(
                                        !variables.get(i).isSelected());
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // A failing listener is only printed, so the text update and dismiss still
                        // run.
                        try {
                            choose(variables);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        txtVariable.setText(variable.getName());

                        // alertDialog is assigned below before show, so this closes the dialog
                        // that holds this list.
                        alertDialog.dismiss();
                    }
                });


                Helper.setListViewHeightBasedOnChildren(listViewVariable);

                // create alert dialog
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });
    }

    /**
     * Same flow, but the click listener goes on txtVariable itself and no layout id is used.
     */
    public IRLayoutSingleVariable(ArrayList<Variable> variablesLR, final TextView txtVariable, String titleDialog, View parent, final Activity activity){

        variable = Helper.getSelectedVariable(variablesLR);

        if(getVariables() == null) {
            this.variables = new ArrayList<>();
            this.variableNames = new ArrayList<>();
            for (int i = 0; i < variablesLR.size(); i++) {
                Variable newModel = new Variable(
                        variablesLR.get(i).getName(),
                        variablesLR.get(i).getValues(),
                        variablesLR.get(i).isSelected());
                variableNames.add(newModel.getName());
                this.variables.add(newModel);
            }
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        txtVariable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(activity);
                View v1 = li.inflate(R.layout.form_variable, null);
                final ListView listViewVariable = (ListView) v1.findViewById(R.id.list_variable);

                final SingleStringAdapter adapter = new SingleStringAdapter(activity, R.layout.single_variable, variableNames);

                View v0 = li.inflate(R.layout.dialog_title, null);
                TextView lblTitle = (TextView)v0.findViewById(R.id.lblTitle);
                lblTitle.setText(titleDialog);

                alertDialogBuilder.setCustomTitle(v0); // set title
                alertDialogBuilder.setView(v1);

                listViewVariable.setAdapter(adapter);
                listViewVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        variable = variables.get(position);
                        for (int i = 0; i < variables.size(); i++) {
                            if (i != position) {
                                variables.get(i).setSelected(false);
                            } else {
                                variables.get(i).setSelected(
                                        !variables.get(i).isSelected());
                            }
                        }
                        adapter.notifyDataSetChanged();

                        try {
                            choose(variables);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        txtVariable.setText(variable.getName());

                        alertDialog.dismiss();
                    }
                });


                Helper.setListViewHeightBasedOnChildren(listViewVariable);

                // create alert dialog
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });
    }


    /**
     * Keeps the caller's list itself, without copying, so later row clicks change the caller's
     * flags. Names are rebuilt in order to keep the position match. variable is left as it was.
     */
    public void setVariables(ArrayList<Variable> variables) {
        this.variables = variables;
        this.variableNames = new ArrayList<>();
        for (int i = 0; i < variables.size(); i++) {
            Variable v = variables.get(i);
            this.variableNames.add(v.getName());
        }
    }

    public Variable getVariable()
    {
        return variable;
    }

    /**
     * Null until the bound view has been clicked once, since only the click handlers create the
     * dialog.
     */
    public void show()
    {
        alertDialog.show();
    }


    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public void setOnChooseListener(OnChooseVariablesListener listener)
    {
        mOnChooseVariablesListener = listener;
    }

    /**
     * Gets the whole list with the flags as they stand after the click.
     */
    public void choose(ArrayList<Variable> variables){
        if(mOnChooseVariablesListener != null){
            mOnChooseVariablesListener.onChoose(variables);
        }
    }
}
