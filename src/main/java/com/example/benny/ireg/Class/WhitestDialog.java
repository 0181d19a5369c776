/*
 * Works like the variable picker dialog but adds a cross-term switch. Row taps toggle the selected
 * flag on copies of the given variables, and the switch state is tracked in a field. OK dismisses
 * the dialog and passes both the copied list and that boolean to the registered listener. The
 * caller's items are never modified. Construct, optionally set the listener, then show; the
 * listener is read only when OK is pressed.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.MultiVariableAdapter;
import com.example.benny.ireg.R;

import java.util.ArrayList;

public class WhitestDialog
{
    /**
     * Built once at the end of the constructor and reused by show.
     */
    private AlertDialog alertDialog;

    /**
     * Copies shown in the list; taps mutate them and getVariables returns them in their current
     * state.
     */
    private ArrayList<Variable> variables;
    private OnChooseWhitetestListener mOnChooseVariablesListener;
    /**
     * Mirrors the swCrossterm switch; it starts from the switch's layout state and then follows
     * every change.
     */
    private boolean crossterm;

    public WhitestDialog(ArrayList<Variable> items, String title, Activity activity)
    {
        ArrayList<String> titles = new ArrayList<>();
        variables = new ArrayList<>();

        for (int i = 0; i < items.size(); i ++)
        {
            // Each item gets a new Variable, so toggles here stay inside the dialog.
            Variable v = new Variable(items.get(i).getName(), items.get(i).getValues(), items.get(i).isSelected());

            titles.add(v.getName());
            variables.add(v);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View viewMultiCompanyChooser = inflater.inflate(R.layout.form_whitest, null);

        ListView listView = viewMultiCompanyChooser.findViewById(R.id.list_variable);
        final MultiVariableAdapter adapter = new MultiVariableAdapter(activity, R.layout.item_variable, variables);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Only the tapped index is flipped; for example, a tap at position 0 toggles just
                // the first variable.
                for (int i = 0; i < variables.size(); i ++)
                {
                    if (i == position){
                        variables.get(i).setSelected(!variables.get(i).isSelected());
                    }
                }
                // Needed so the list redraws the new checked state.
                adapter.notifyDataSetChanged();
            }
        });

        Switch sw = (Switch) viewMultiCompanyChooser.findViewById(R.id.swCrossterm);
        // The change listener fires only on changes, so without this read an untouched switch
        // would report false whatever the layout's initial state was.
        crossterm = sw.isChecked();
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                crossterm = isChecked;
            }
        });

        Helper.setListViewHeightBasedOnChildren(listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View viewTitle = inflater.inflate(R.layout.dialog_title, null);
        ((TextView)viewTitle.findViewById(R.id.lblTitle)).setText(title);

        builder.setCustomTitle(viewTitle);
        builder.setView(viewMultiCompanyChooser);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The dialog closes first; any exception thrown by the listener is caught and
                // printed rather than propagated.
                dialog.dismiss();
                try {
                    // Passes the crossterm value as it stands at the moment OK is pressed.
                    choose(variables, crossterm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancelling skips choose, so the listener is not told about the unconfirmed toggles.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialog = builder.create();
    }

    public void show()
    {
        alertDialog.show();
    }

    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public void setOnChooseListener(OnChooseWhitetestListener onChooseVariablesListener)
    {
        mOnChooseVariablesListener = onChooseVariablesListener;
    }
    /**
     * Does nothing when no listener has been set.
     */
    public void choose(ArrayList<Variable> variables, boolean crossterm) {
        if (mOnChooseVariablesListener != null)
            mOnChooseVariablesListener.onChoose(variables, crossterm);
    }
}
