/*
 * Wraps a cancelable AlertDialog that has an inflated custom title, a message, and OK and Cancel
 * buttons. The dialog is built once in the constructor and shown on demand. The listener is looked
 * up only when a button is tapped, so setOnYesNoListener may be called before or after show().
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.benny.ireg.R;

/**
 * Confirmation dialog: OK calls onYes(), Cancel calls onNo().
 */
public class IRLayoutYesNo
{
    private AlertDialog alertDialog;
    private OnYesNOListener mOnYesNoListener;

    public IRLayoutYesNo(String title, String question, Activity activity) {
        View titleView = LayoutInflater.from(activity).inflate(R.layout.dialog_title, null);
        TextView lblTitle = (TextView) titleView.findViewById(R.id.lblTitle);
        lblTitle.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(titleView);
        builder.setMessage(question);
        // Closing the dialog with back or with a tap outside cancels it without calling onYes or
        // onNo, since only the button handlers call the listener.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With no listener set, either button only closes the dialog.
                if (mOnYesNoListener != null) {
                    mOnYesNoListener.onYes();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (mOnYesNoListener != null) {
                    mOnYesNoListener.onNo();
                }
            }
        });
        alertDialog = builder.create();
    }

    public void show()
    {
        alertDialog.show();
    }

    public void setOnYesNoListener(OnYesNOListener listener)
    {
        mOnYesNoListener = listener;
    }
}
