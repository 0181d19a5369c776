/*
 * Abstract command whose work subclasses supply in execute. It keeps the callback given to the
 * constructor, but nothing here calls that callback's two hooks.
 */
package com.example.benny.ireg.Class;

public abstract class CommandTask {
    protected AsyncTaskCallback callback;

    public interface AsyncTaskCallback {
        void onPreExecute();
        void onPostExecute();

    }

    public CommandTask(AsyncTaskCallback callback) {
        this.callback = callback;
    }

    public abstract void execute();

    public AsyncTaskCallback getCallback() {
        return callback;
    }
}
