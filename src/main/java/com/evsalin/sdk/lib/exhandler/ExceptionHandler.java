package com.evsalin.sdk.lib.exhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * The <code>ExceptionHandler</code> class is responsible for replacing the system
 * handler with a small handler that reports all crash informations to a server
 */
 public class ExceptionHandler
{

    /**
     * The fields below stay "unknown" until register() fills them. They are read by
     * ExceptionReporter when a crash is reported.
     */
    final static String TAG = ExceptionHandler.class.getSimpleName();
    public static String reportUrl = "http://bugs.example/api/exception/handle.php";
    final static int libraryVersion = 2;
    final static String defaultValue = "unknown";
    static String storageDir = null;
    static String appVersionName = defaultValue;
    static String appVersionCode = defaultValue;
    static String packageName = defaultValue;
    static String deviceModel = defaultValue;
    static String deviceManufacturer = defaultValue;
    static String osVersion = defaultValue;
    /**
     * Sent with every report and written to every stored crash file.
     */
    static String productName = "MTRUSS";
    static String productVersion = "2.6";

    /**
     * This method must be called for register the <code>ExceptionHandler</code>
     * into the <code>Thread</code> class. Each time an exception crash the app,
     * the exception stacktrace will be send to a server for debug. This method
     * also starts sending the previously stored crash data.
     *
     * @param context
     *            The context used to read the package information.
     */

    public static void register(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {

            // get the app package info
            PackageInfo packageInfo;
            // If this lookup fails, none of the fields below are set, including storageDir, so it
            // stays null.
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            // put the values into static fields
            storageDir = context.getFilesDir().getAbsolutePath();
            appVersionName = packageInfo.versionName;
            appVersionCode = String.valueOf(packageInfo.versionCode);
            packageName = packageInfo.packageName;
            deviceModel = Build.MODEL;
            osVersion = String.valueOf(Build.VERSION.SDK_INT);
            deviceManufacturer = Build.MANUFACTURER;

        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Impossible to grab application informations", e);
        }

        // May be null when no default handler exists yet. In that case it is wrapped as is.
        Thread.UncaughtExceptionHandler handler = Thread
                .getDefaultUncaughtExceptionHandler();
        if (handler != null)
        {
            Log.d(TAG, "current handler class=" + handler.getClass().getName());
        }

        // install our handler only if it is not already installed
        if (handler instanceof DefaultExceptionHandler)
        {

        }
        else
        {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
                    handler));
        }

        // send the previously crash stacktraces
        sendStoredStackTraces();
    }

    /**
     * An getter to access to the library current version.
     * 
     * @return int The <code>ExceptionHandler</code> unique version.
     */
    public static int getVersion()
    {
        return libraryVersion;
    }

    /**
     * Starts a thread that sends the previously stored stacktraces.
     */
    public static void sendStoredStackTraces()
    {
        (new StoredStackTraceSender()).start();
    }
}
