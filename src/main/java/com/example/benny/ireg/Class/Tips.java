/*
 * Static helpers for user feedback: a cancelable alert with an OK button, and a long, centred
 * custom toast whose icon depends on TipsType.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.R;

public class Tips {
    public static void showMessage(Context context, String title, String message){
        IRDisplay.hideKeyboard(context);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        // OK only dismisses the alert, and because the dialog is cancelable, the back key also
        // closes it without a callback.
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public static void toast(Activity activity, String message, TipsType type){
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the toast itself hosts the view.
        View toastLayout = inflater.inflate(R.layout.toast, null);
        TextView text = (TextView) toastLayout.findViewById(R.id.txtToastMessage);
        text.setText(message);
        // Only Warning swaps the image; Information keeps whatever image the toast layout defines.
        if(type == TipsType.Warning) {
            ImageView img = (ImageView) toastLayout.findViewById(R.id.imageView);
            img.setImageResource(R.drawable.ic_warning);
        }
        Toast toast = new Toast(activity);
        toast.setView(toastLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
