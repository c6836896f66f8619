/*
 * Wraps the previous default uncaught-exception handler: on a crash it logs the throwable, starts
 * an ExceptionReporter thread for it, then passes the crash on to the wrapped handler.
 */
package com.evsalin.sdk.lib.exhandler;

import android.util.Log;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler
{

    final static String TAG = DefaultExceptionHandler.class.getSimpleName();
    /**
     * The handler that was the default when this one was installed, which receives every crash
     * after the report thread starts.
     */
    private Thread.UncaughtExceptionHandler delegate;

    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Log.w(TAG, "Thread crashed: " + thread.hashCode());

        // log the exception
        Log.w(TAG, "Uncaught exception receive", throwable);

        // start the report thread
        new ExceptionReporter(this, throwable).start();

        // forward to original handler
        delegate.uncaughtException(thread, throwable);
    }
}
