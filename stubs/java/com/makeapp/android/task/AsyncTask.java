// Stand-in for the makeapp utility library's AsyncTask: written from this app's calls.
package com.makeapp.android.task;

import android.os.Handler;
import android.os.Looper;

// onPreExecute runs on the caller's thread, doInBackground on a new worker thread, then
// onPostExecute (or onException if it threw) is posted to the main looper.
public abstract class AsyncTask<Params, Progress, Result> {

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onException(Throwable e) {
        e.printStackTrace();
    }

    protected void onTimeout() {
    }

    protected void onCancelled() {
    }

    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Result result = doInBackground(params);
                    handler.post(new Runnable() {
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (final Throwable e) {
                    handler.post(new Runnable() {
                        public void run() {
                            onException(e);
                        }
                    });
                }
            }
        }, "AsyncTask").start();
        return this;
    }
}
