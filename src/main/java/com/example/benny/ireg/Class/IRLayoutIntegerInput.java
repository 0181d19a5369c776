/*
 * Builds a dialog with one number field and OK/Cancel buttons. OK trims the text, parses it as an
 * int and passes it to the listener set through setOnChooseListener; text that does not parse
 * shows an error message instead. The dialog is created once in the constructor, and show() only
 * displays it.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.benny.ireg.R;

/**
 * Dialog asking for a whole number, e.g. the number of lags. OK with a number calls
 * onChoose(int); a blank entry is ignored.
 */
public class IRLayoutIntegerInput
{
    private AlertDialog alertDialog;
    private OnOKListener mOnOKListener;

    /**
     * Turns the resource into its text and delegates, so both constructors build the same dialog.
     */
    public IRLayoutIntegerInput(int titleRes, Activity activity) {
        this(activity.getString(titleRes), activity);
    }

    public IRLayoutIntegerInput(String title, final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.form_lagss, null);
        // Final so the OK handler can still read the field after the constructor has returned.
        final EditText txtNumber = (EditText) view.findViewById(R.id.input_number);

        View titleView = inflater.inflate(R.layout.dialog_title, null);
        TextView lblTitle = (TextView) titleView.findViewById(R.id.lblTitle);
        lblTitle.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        // Back cancels the dialog without calling the listener.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = txtNumber.getText().toString().trim();
                // A blank field skips both parsing and the listener, and nothing is reported.
                if (!TextUtils.isEmpty(text)) {
                    int value;
                    try {
                        // Any int is accepted, including 0 and negatives. Text like "1.5", or
                        // "99999999999" (beyond int range), throws and goes to the error branch.
                        value = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        Tips.showMessage(activity, "Error", "Please check your input details.");
                        return;
                    }
                    // Dismisses only after a successful parse, so the error branch above leaves
                    // the entry in place for the message.
                    dialog.dismiss();
                    // Read here, not when the dialog is built: callers may set it after show().
                    choose(value);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
    }

    public void show()
    {
        alertDialog.show();
    }

    public void setOnChooseListener(OnOKListener listener)
    {
        mOnOKListener = listener;
    }

    private void choose(int value) {
        // With no listener set, the parsed value is dropped.
        if (mOnOKListener != null) {
            mOnOKListener.onChoose(value);
        }
    }
}
