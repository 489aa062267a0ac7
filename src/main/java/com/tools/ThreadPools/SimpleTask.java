package com.tools.ThreadPools;

/** A task without parameters: runInBackground's result reaches onPostExecute on the main thread. */
public abstract class SimpleTask extends AsyncTask<Object, Object, Object> {

    protected abstract Object runInBackground();

    @Override
    protected final Object doInBackground(Object... params) {
        return runInBackground();
    }
}
