/*
 * A task's status is PENDING when it is made and becomes RUNNING in execute. It becomes FINISHED
 * on the main thread just before onPostExecute runs. onPreExecute runs on the thread that calls
 * execute, before the work is queued.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread shared by all tasks, in the order they were
 * executed, then onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase
{
    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Static, so one slow task holds back every later task in the app.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * volatile because it is written both by the calling thread and by the main thread.
     */
    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected void onPreExecute()
    {
    }

    protected void onPostExecute(Object result)
    {
    }

    protected void onCancelled()
    {
    }

    public final void execute(Object... params)
    {
        status = Status.RUNNING;
        onPreExecute();
        // Targets the main looper, whatever thread execute is called from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // If doInBackground throws, nothing is posted, so onPostExecute never runs and
                // status stays RUNNING.
                final Object result = doInBackground();
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Set before the callback, so onPostExecute already sees FINISHED.
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
