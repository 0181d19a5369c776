/*
 * Shows a dialog asking for a variable name and, on confirmation, adds the given array to the data
 * source under that name through Helper.addDataSource. The name field is prefilled with var_ plus
 * the next count, and a blank name adds nothing. A name already in the source is rejected with an
 * error message rather than overwriting the existing entry.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.benny.ireg.R;

public class InputHelper {
    public static void addVariable(final Dictionary<String, double[]> dataSource, final double[] newValue, final Activity activity){
        final View view= LayoutInflater.from(activity).inflate(R.layout.form_string_input,null);
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.variable_name));
        alertDialog.setView(view);
        final EditText txtVariableName=(EditText) view.findViewById(R.id.txtValue);
        // The default suffix is size()+1, so with three variables present the field reads var_4.
        txtVariableName.setText("var_"+String.valueOf(dataSource.size()+1));
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The blank check trims the text, but the name stored below is the untrimmed text,
                // so surrounding spaces are kept.
                if(!TextUtils.isEmpty(txtVariableName.getText().toString().trim())) {
                    try {
                        String newValueName = txtVariableName.getText().toString();
                        // The duplicate case throws into the catch below, which logs the exception
                        // and shows its message; any exception thrown by addDataSource takes the
                        // same route.
                        if (dataSource.containsKey(newValueName)) {
                            throw new Exception(activity.getString(R.string.error_already_exist));
                        } else {
                            double[] sourceArray = newValue;
                            Helper.addDataSource(dataSource, newValueName, sourceArray);
                            dialog.dismiss();
                            Snackbar.make(view, activity.getString(R.string.message_successfully), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        Tips.showMessage(activity,"Error",ex.getMessage());
                    }
                }
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }
}
