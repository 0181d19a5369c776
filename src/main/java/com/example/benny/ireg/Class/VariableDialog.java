/*
 * Single-choice picker dialog that lists variable names and reports the chosen variable to a
 * registered listener. The constructor copies each variable into a new Variable object, so
 * selection flags set here change only the dialog's copies. Tapping a row updates the selection,
 * notifies the listener and closes the dialog. OK notifies with the last tapped variable and
 * closes, while Cancel notifies nothing. show must be called to display the dialog built in the
 * constructor.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.SingleStringAdapter;
import com.example.benny.ireg.R;

import java.util.ArrayList;

public class VariableDialog {
    private AlertDialog alertDialog;
    private ArrayList<Variable> variables;
    /**
     * Holds the last tapped variable. It stays null until a row is tapped, so pressing OK first
     * hands null to the listener.
     */
    private Variable variable;

    public VariableDialog(ArrayList<Variable> v, String caption, Activity activity){
        final ArrayList<Variable> variables = v;
        ArrayList<String> csNames = new ArrayList<>();
        this.variables = new ArrayList<>();
        for (int i = 0; i < variables.size(); i++) {
            // Copies are built from name and values only, and they are what the list shows and
            // what getVariables returns.
            Variable cv = new Variable(variables.get(i).getName(), variables.get(i).getValues());
            csNames.add(cv.getName());
            this.variables.add(cv);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.form_variable, null);

        ListView listView = (ListView) convertView.findViewById(R.id.list_variable);
        final SingleStringAdapter adapter = new SingleStringAdapter(activity, R.layout.single_variable, csNames);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both the name list and the copies, since both were filled in
                // the same order.
                variable = VariableDialog.this.variables.get(position);
                // Only the tapped item toggles; every other item is deselected
                for (int i = 0; i < VariableDialog.this.variables.size(); i++) {
                    if (i != position) {
                        VariableDialog.this.variables.get(i).setSelected(false);
                    } else {
                        VariableDialog.this.variables.get(i).setSelected(!VariableDialog.this.variables.get(i).isSelected());
                    }
                }
                // Redraws the rows to reflect the new flags before the dialog is dismissed.
                adapter.notifyDataSetChanged();
                try {
                    choose(VariableDialog.this.variables);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alertDialog.dismiss();

            }
        });
        Helper.setListViewHeightBasedOnChildren(listView);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final View view = inflater.inflate(R.layout.dialog_title, null);
        TextView title = (TextView) view.findViewById(R.id.lblTitle);
        title.setText(caption);
        dialogBuilder.setCustomTitle(view);
        dialogBuilder.setView(convertView);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    choose(VariableDialog.this.variables);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = dialogBuilder.create();
    }

    public void show(){
        alertDialog.show();
    }

    /**
     * Returns the dialog's copies with their current selection flags, not the list passed to the
     * constructor.
     */
    public ArrayList<Variable> getVariables(){
        return this.variables;
    }

    private OnChooseVariableListener mOnChooseVariablesListener;
    public void setOnChooseListener(OnChooseVariableListener listener) {
        mOnChooseVariablesListener = listener;
    }
    /**
     * The list argument is not forwarded; the listener receives the variable field instead. With
     * no listener set, nothing happens.
     */
    public void choose(ArrayList<Variable> variables) {
        if (mOnChooseVariablesListener != null) {
            mOnChooseVariablesListener.onChoose(variable);
        }
    }
}
