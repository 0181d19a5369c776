/*
 * Builds a multi-select dialog over copies of the given variables. Each row tap flips the selected
 * flag on that row's copy and redraws the list. OK dismisses the dialog and hands the whole copied
 * list, selected and unselected alike, to the registered listener. The copies are made in the
 * constructor, so toggling never touches the caller's Variable objects. Call order is construct,
 * optionally setOnChooseListener, then show; the listener is only read when OK is pressed, so
 * setting it after show still takes effect.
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

import com.example.benny.ireg.Adapter.MultiVariableAdapter;
import com.example.benny.ireg.R;

import java.util.ArrayList;

public class VariablesDialog
{
    /**
     * Created once at the end of the constructor; show reuses this same instance.
     */
    private AlertDialog alertDialog;

    /**
     * Backs the adapter and is mutated by row taps, so getVariables reflects the current toggles
     * even after the dialog was cancelled.
     */
    private ArrayList<Variable> variables;
    private OnChooseVariablesListener mOnChooseVariablesListener;

    public VariablesDialog(ArrayList<Variable> items, String title, Activity activity)
    {
        ArrayList<String> titles = new ArrayList<>();
        variables = new ArrayList<>();

        for (int i = 0; i < items.size(); i ++)
        {
            // A new Variable per item means toggling selection here changes only this dialog's
            // copies.
            Variable v = new Variable(items.get(i).getName(), items.get(i).getValues(), items.get(i).isSelected());

            titles.add(v.getName());
            variables.add(v);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent because the AlertDialog builder attaches it through setView.
        View viewMultiCompanyChooser = inflater.inflate(R.layout.form_variable, null);

        ListView listView = viewMultiCompanyChooser.findViewById(R.id.list_variable);
        final MultiVariableAdapter adapter = new MultiVariableAdapter(activity, R.layout.item_variable, variables);
        listView.setAdapter(adapter);



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Only the index equal to position is flipped, so tapping row 2 of 5 toggles
                // exactly variables.get(2).
                for (int i = 0; i < variables.size(); i ++)
                {
                    if (i == position){
                        variables.get(i).setSelected(!variables.get(i).isSelected());
                    }
                }
                // Without this call the adapter would keep drawing the old selection state.
                adapter.notifyDataSetChanged();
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
                // Any exception thrown by the listener is caught and printed, so a failing
                // listener does not propagate out of the button callback.
                dialog.dismiss();
                try {
                    choose(variables);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel never calls choose, so the listener only hears about confirmed selections.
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

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnChooseListener(OnChooseVariablesListener onChooseVariablesListener)
    {
        mOnChooseVariablesListener = onChooseVariablesListener;
    }
    /**
     * With no listener registered this does nothing.
     */
    public void choose(ArrayList<Variable> variables) {
        if (mOnChooseVariablesListener != null)
            mOnChooseVariablesListener.onChoose(variables);
    }
}
