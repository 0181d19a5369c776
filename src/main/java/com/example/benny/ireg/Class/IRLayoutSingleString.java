/*
 * Shows a pick-one dialog of plain strings and reports the chosen position. All three constructors
 * build the same cancelable AlertDialog: a dialog_title header and a form_variable ListView filled
 * by SingleStringAdapter. The first two attach a click listener to a view in parentView and
 * rebuild the dialog on each click; the third builds it once and waits for show(). A row click
 * dismisses the dialog, stores the position in selectedIndex and calls choose, which forwards it
 * to the listener set by setOnChooseListener.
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

import java.util.List;

public class IRLayoutSingleString
{
    /**
     * Null until a dialog is built. The third constructor builds it at once; the other two build
     * it only inside their click handlers, where each click replaces it.
     */
    private AlertDialog alertModel = null;
    /**
     * Starts at 0; the first constructor may preset it from txtVariable's text.
     */
    private int selectedIndex;
    private Variable variable;
    /**
     * Optional; choose does nothing while it is null.
     */
    private OnOKListener mOnOKListener;


    public IRLayoutSingleString(final List<String> models, final TextView txtVariable, String strTitle, int idLayout, View parentView, final Activity activity) {

        View view = parentView.findViewById(idLayout);
        // Only a LinearLayout or a TextView can open the dialog
        if (!(view instanceof LinearLayout) && !(view instanceof TextView)) {
            // With no usable view no listener is attached, so this object never opens the dialog.
            view = null;
        }
        if (txtVariable.getText() != null && txtVariable.getText() != "") {
            // indexOf compares with equals; on -1 selectedIndex keeps its default 0.
            int index = models.indexOf(txtVariable.getText());
            if (index >= 0) {
                selectedIndex = index;
            }
        }

        // Final copy so the anonymous listener can capture it.
        final String title = strTitle;
        if (view != null) view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing from an earlier opening is reused: the layout, adapter and dialog are
                // made anew on each click.
                LayoutInflater li = LayoutInflater.from(activity);
                View promptsView = li.inflate(R.layout.form_variable, null);

                ListView lvVariable = (ListView) promptsView.findViewById(R.id.list_variable);
                lvVariable.setAdapter(new SingleStringAdapter(activity, R.layout.list_string, models));
                lvVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The text is set and the dialog closed before selectedIndex changes and
                        // the listener runs, so getSelectedIndex inside onChoose already returns
                        // the new position.
                        txtVariable.setText(models.get(position));
                        // alertModel is assigned before show below, so this closes the dialog that
                        // holds this list.
                        alertModel.dismiss();
                        selectedIndex = position;
                        choose(selectedIndex);

                    }
                });

                Helper.setListViewHeightBasedOnChildren(lvVariable);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                View v = li.inflate(R.layout.dialog_title, null);
                TextView lblTitle = (TextView)v.findViewById(R.id.lblTitle);
                lblTitle.setText(title);

                alertDialogBuilder.setCustomTitle(v);
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(true);
                alertModel = alertDialogBuilder.create();

                alertModel.show();
            }
        });
    }

    /**
     * Variant that requires idLayout to be a LinearLayout, or the cast fails. It makes no preset
     * from txtVariable, and isSetText false leaves the text alone and only reports the index.
     */
    public IRLayoutSingleString(final List<String> models, final TextView txtVariable, String strTitle, int idLayout, View parentView, final Activity activity, final boolean isSetText) {

        LinearLayout layout = (LinearLayout) parentView.findViewById(idLayout);

        final String title = strTitle;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater li = LayoutInflater.from(activity);
                View promptsView = li.inflate(R.layout.form_variable, null);

                ListView lvVariable = (ListView) promptsView.findViewById(R.id.list_variable);
                lvVariable.setAdapter(new SingleStringAdapter(activity, R.layout.list_string, models));
                lvVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (isSetText) {
                            txtVariable.setText(models.get(position));
                        }
                        alertModel.dismiss();
                        selectedIndex = position;
                        choose(selectedIndex);

                    }
                });

                Helper.setListViewHeightBasedOnChildren(lvVariable);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                View v = li.inflate(R.layout.dialog_title, null);
                TextView lblTitle = (TextView)v.findViewById(R.id.lblTitle);
                lblTitle.setText(title);

                alertDialogBuilder.setCustomTitle(v);
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(true);
                alertModel = alertDialogBuilder.create();

                alertModel.show();
            }
        });
    }

    /**
     * Builds the dialog immediately without binding it to any view. A row click only dismisses it
     * and reports the position, touching no text.
     */
    public IRLayoutSingleString(List<String> models, String strTitle, Activity activity){

        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.form_variable, null);

        ListView lvVariable = (ListView) promptsView.findViewById(R.id.list_variable);
        lvVariable.setAdapter(new SingleStringAdapter(activity, R.layout.list_string, models));
        lvVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertModel.dismiss();
                selectedIndex = position;
                choose(selectedIndex);

            }
        });

        Helper.setListViewHeightBasedOnChildren(lvVariable);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View v = li.inflate(R.layout.dialog_title, null);
        TextView lblTitle = (TextView)v.findViewById(R.id.lblTitle);
        lblTitle.setText(strTitle);

        alertDialogBuilder.setCustomTitle(v);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);
        alertModel = alertDialogBuilder.create();

    }

    /**
     * alertModel must exist here. After the first two constructors it stays null until the bound
     * view has been clicked once.
     */
    public void show()
    {
        alertModel.show();
    }

    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnChooseListener(OnOKListener listener)
    {
        mOnOKListener = listener;
    }

    public void choose(int index){
        if(mOnOKListener != null){
            mOnOKListener.onChoose(index);
        }
    }
}
