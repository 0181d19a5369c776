/*
 * Builds, at construction, a cancelable pick-one dialog whose rows come from TextViewIcon items
 * through TextViewIconAdapter, and reports the picked position. The dialog does not open by
 * itself; the caller calls show(). A row click dismisses it, stores the position in selectedIndex,
 * then calls choose, which passes it to the OnOKListener if one is set.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.TextViewIconAdapter;
import com.example.benny.ireg.R;

import java.util.List;

public class IRLayoutTextViewIcon
{
    private AlertDialog alertModel = null;

    private int selectedIndex;
    /**
     * Only set and read through its accessors; nothing else here uses it.
     */
    private Variable variable;
    private OnOKListener mOnOKListener;



    public IRLayoutTextViewIcon(List<TextViewIcon> models, String strTitle, Activity activity){

        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.form_variable, null);

        ListView lvVariable = (ListView) promptsView.findViewById(R.id.list_variable);
        lvVariable.setAdapter(new TextViewIconAdapter(activity, R.layout.list_textview_icon, models));
        lvVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertModel.dismiss();
                // selectedIndex is updated before the listener runs, so getSelectedIndex inside
                // onChoose returns the new position.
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
     * The constructor always builds alertModel, so this can be called right after construction and
     * again to reopen the dialog.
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
