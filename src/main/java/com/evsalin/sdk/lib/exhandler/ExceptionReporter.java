/*
 * Runs on its own thread to report one crash. It renders the throwable's stack trace and posts it,
 * with app and device details read from ExceptionHandler's static fields, as a UTF-8 form to
 * ExceptionHandler.reportUrl, stopping if the server answers 200. On any other status or an
 * exception, it writes the same details to a .vstacktrace file in ExceptionHandler.storageDir
 * instead.
 */
package com.evsalin.sdk.lib.exhandler;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

class ExceptionReporter extends Thread
{

    private final Throwable throwable;
    final DefaultExceptionHandler handler;

    ExceptionReporter(DefaultExceptionHandler defaultExceptionHandler,
            Throwable throwable)
    {
        this.handler = defaultExceptionHandler;
        this.throwable = throwable;
    }

    @Override
    public void run()
    {

        // The trace text, including any causes printStackTrace prints, is built once and reused
        // for both the POST and the file.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("vpkg", ExceptionHandler.packageName));
        nvps.add(new BasicNameValuePair("vpkgver",
                ExceptionHandler.appVersionName));
        nvps.add(new BasicNameValuePair("vmake",
                ExceptionHandler.deviceManufacturer));
        nvps.add(new BasicNameValuePair("vmodel", ExceptionHandler.deviceModel));
        // vos is fixed; every other field comes from a value register copied into
        // ExceptionHandler, or from its initial value if register never set it.
        nvps.add(new BasicNameValuePair("vos", "ANDROID"));
        nvps.add(new BasicNameValuePair("vosver", ExceptionHandler.osVersion));
        nvps.add(new BasicNameValuePair("vprod", ExceptionHandler.productName));
        nvps.add(new BasicNameValuePair("vprodver",
                ExceptionHandler.productVersion));
        nvps.add(new BasicNameValuePair("vtrace", sw.toString()));

        Log.d(DefaultExceptionHandler.TAG, "Try to send to server");

        // create new http client connection
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try
        {

            HttpPost httpPost = new HttpPost(ExceptionHandler.reportUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httpPost);

            int code = response.getStatusLine().getStatusCode();
            // Only status 200 counts as delivered; any other code, including other 2xx codes,
            // falls through to local storage.
            if (code == HttpStatus.SC_OK)
            {
                Log.i(DefaultExceptionHandler.TAG, "Send successfull");
                return;
            }

        }
        catch (Exception e)
        {
            Log.e(DefaultExceptionHandler.TAG,
                    "Impossible to transmit exception");
        }
        finally
        {
            // This runs on every path, including the early return after a 200, so the client's
            // connections are released each time.
            httpclient.getConnectionManager().shutdown();
        }

        // sending to the server failed, so write it to the app files
        // directory
        Log.d(DefaultExceptionHandler.TAG, "Try to store in local");
        String cachedName = null;
        BufferedWriter writer = null;
        try
        {

            // nextInt(99999) yields 0 to 99998, so version name 1.2 and a draw of 4711 give
            // storageDir/1.2-4711.vstacktrace; FileWriter truncates any file already at that name.
            int rand = (new Random()).nextInt(99999);
            cachedName = ExceptionHandler.appVersionName + "-"
                    + Integer.toString(rand);
            cachedName = ExceptionHandler.storageDir + "/" + cachedName
                    + ".vstacktrace";
            Log.d(DefaultExceptionHandler.TAG,
                    "Writing unhandled exception to: " + cachedName);
            writer = new BufferedWriter(new FileWriter(
                    cachedName));
            // The file holds seven metadata lines in the POST's field order without vos, followed
            // by the trace text.
            writer.write(ExceptionHandler.packageName + "\n");
            writer.write(ExceptionHandler.appVersionName + "\n");
            writer.write(ExceptionHandler.deviceManufacturer + "\n");
            writer.write(ExceptionHandler.deviceModel + "\n");
            writer.write(ExceptionHandler.osVersion + "\n");
            writer.write(ExceptionHandler.productName + "\n");
            writer.write(ExceptionHandler.productVersion + "\n");
            writer.write(sw.toString());
            writer.flush();
            writer.close();
        }
        catch (Exception e)
        {
            Log.w(DefaultExceptionHandler.TAG,
                    "Impossible to store this crash", e);
            // writer is non-null only once the file was opened; it is then closed quietly and the
            // partial file deleted so no half-written report stays behind, while a failure to open
            // leaves nothing to delete.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (Exception closeFailure)
                {
                }
                new File(cachedName).delete();
            }
        }

    }
}
