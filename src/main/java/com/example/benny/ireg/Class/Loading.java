/*
 * Builds an indeterminate spinner ProgressDialog with no title that cannot be cancelled; the
 * caller must show and dismiss it.
 */
package com.example.benny.ireg.Class;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class Loading 
{
	public static ProgressDialog create(Context context, String message)
	{
		ProgressDialog progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setMessage(message);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Window features must be requested before the dialog's content is set, so this is done
        // while building rather than after show().
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);

        return progress;
	}

    /**
     * Same dialog as the other overload, with a fixed default message.
     */
    public static ProgressDialog create(Context context)
    {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);

        return progress;
    }
}
