/*
 * Runs a CommandTask's execute() on an AsyncTask background thread and calls the command's
 * callback, if there is one, before and after on the UI thread. A shared map keyed by object
 * identity holds the live task for each command, so cancel(command) can find and stop it. Each
 * task removes its own entry when it finishes or is cancelled.
 */
package com.example.benny.ireg.Class;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class InvokerTask extends AsyncTask<String, Void, String>
{
    private static final Map<CommandTask, InvokerTask> running =
            Collections.synchronizedMap(new IdentityHashMap<CommandTask, InvokerTask>());

    private CommandTask command;

    public static void execute(CommandTask command) 
    {
        InvokerTask task = new InvokerTask(command);
        // Registered before the task starts, so a cancel() that follows at once can already find
        // it.
        running.put(command, task);
        task.execute();
    }

    public static void cancel(CommandTask command)
    {
        // Removing first means a cancel for a command with no live task does nothing.
        InvokerTask task = running.remove(command);
        if (task != null)
            task.cancel(true);
    }

    private void unregister()
    {
        // The check and the remove happen under the map's lock, so a task replaced by a later
        // execute() for the same command leaves its successor's entry in place.
        synchronized (running)
        {
            if (running.get(command) == this)
                running.remove(command);
        }
    }

    private InvokerTask(CommandTask command) 
    {
        this.command = command;
    }

    @Override
    protected String doInBackground(String... strings) 
    {
        // Runs on the worker thread; the empty string return only satisfies the AsyncTask result
        // type.
        command.execute();

        return "";
    }

    @Override
    protected void onPreExecute()
    {
        if (command.getCallback() != null)
            command.getCallback().onPreExecute();
    }

    @Override
    protected void onPostExecute(String integer)
    {
        unregister();
        // A fragment destroyed while the task ran (a rotation, say) has no screen left to show the
        // result on; its recreated instance keeps what it saved.
        if (command.getCallback() != null && !(command.getCallback() instanceof Fragment
                && ((Fragment) command.getCallback()).getActivity() == null))
            command.getCallback().onPostExecute();
    }

    @Override
    protected void onCancelled() 
    {
        unregister();
        command.getCallback();
    }
}
