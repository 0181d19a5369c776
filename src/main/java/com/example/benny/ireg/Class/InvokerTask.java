package com.example.benny.ireg.Class;

import android.os.AsyncTask;

/**
 * Runs a CommandTask's execute() on a background thread and forwards the pre and post hooks to its
 * callback on the UI thread.
 */
public class InvokerTask extends AsyncTask<String, Void, String>
{
    private CommandTask command;

    public static void execute(CommandTask command) 
    {
        new InvokerTask(command).execute();
    }

    public static void cancel(CommandTask command)
    {
        new InvokerTask(command).cancel(true);
    }

    private InvokerTask(CommandTask command) 
    {
        this.command = command;
    }

    @Override
    protected String doInBackground(String... strings) 
    {
        command.execute();

        return "";
    }

    @Override
    protected void onPreExecute()
    {
        // The callback is optional; null skips the hooks.
        if (command.getCallback() != null)
            command.getCallback().onPreExecute();
    }

    @Override
    protected void onPostExecute(String integer)
    {
        if (command.getCallback() != null)
            command.getCallback().onPostExecute();
    }

    @Override
    protected void onCancelled() 
    {
        command.getCallback();
    }
}
