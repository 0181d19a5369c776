/*
 * Shows a dialog with one text field, which can be pre-filled, and passes the trimmed entry to the
 * listener set through setOnChooseListener when OK is pressed with non-blank text. The dialog is
 * built once in the constructor. The listener is looked up only at click time, so it may be set
 * after show().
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
 * Dialog asking for a text, e.g. a name. OK with a non-blank entry calls onChoose(String) with the
 * trimmed text; a blank entry is ignored.
 */
public class IRLayoutStringInput
{
    private AlertDialog alertDialog;
    private OnOKListener mOnOKListener;

    public IRLayoutStringInput(int titleRes, Activity activity) {
        // Passes no initial text, so the field starts empty.
        this(titleRes, null, activity);
    }

    public IRLayoutStringInput(int titleRes, String initialText, Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.form_string_input, null);
        final EditText txtValue = (EditText) view.findViewById(R.id.txtValue);
        if (initialText != null) {
            txtValue.setText(initialText);
            // Puts the cursor after the pre-filled text so typing appends to it; for example,
            // "abc" places it at 3.
            txtValue.setSelection(initialText.length());
        }

        View titleView = inflater.inflate(R.layout.dialog_title, null);
        TextView lblTitle = (TextView) titleView.findViewById(R.id.lblTitle);
        lblTitle.setText(titleRes);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = txtValue.getText().toString().trim();
                // Closes before the blank check, unlike the integer dialog, so a blank or
                // whitespace-only entry simply closes it and calls nothing.
                dialog.dismiss();
                if (!TextUtils.isEmpty(text)) {
                    // Receives the trimmed text; for example, "  name " arrives as "name".
                    choose(text);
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

    private void choose(String text) {
        // With no listener set, the entered text is dropped.
        if (mOnOKListener != null) {
            mOnOKListener.onChoose(text);
        }
    }
}
