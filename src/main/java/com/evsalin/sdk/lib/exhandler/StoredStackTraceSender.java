/*
 * Scans the crash storage directory, keeps the files ending in .vstacktrace, and hands each one to
 * send. send splits the file into seven header lines and a trace, posts them as a UTF-8 form to
 * ExceptionHandler.reportUrl, and reports whether the answer was 200. The directory and the URL
 * are both read from ExceptionHandler's static fields, so they must be set before the thread
 * starts.
 */
package com.evsalin.sdk.lib.exhandler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Sends each crash that ExceptionReporter stored as a .vstacktrace file to the report URL, with the
 * same fields, and deletes the file once the server answered 200. A file that is not sent stays
 * for the next register().
 */
class StoredStackTraceSender extends Thread
{

    @Override
    public void run()
    {
        // With no storage directory there is nothing to scan, so the thread ends at once.
        if (ExceptionHandler.storageDir == null)
        {
            return;
        }
        File[] files = new File(ExceptionHandler.storageDir).listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; the thread then
        // ends quietly.
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (!file.getName().endsWith(".vstacktrace"))
            {
                continue;
            }
            try
            {
                // Any status other than 200, even another 2xx, leaves the file in place to be
                // tried again.
                if (send(file))
                {
                    Log.d(DefaultExceptionHandler.TAG, "Sent stored crash " + file.getName());
                    file.delete();
                }
            }
            catch (Exception e)
            {
                // Each file fails on its own. A read or network error is logged, the file stays on
                // disk, and the loop goes on with the next file.
                Log.e(DefaultExceptionHandler.TAG,
                        "Impossible to transmit stored exception " + file.getName());
            }
        }
    }

    /**
     * Reads the seven header lines in the order ExceptionReporter writes them, then the trace.
     */
    private boolean send(File file) throws Exception
    {
        String[] header = new String[7];
        StringBuilder trace = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            // A file shorter than seven lines leaves the rest of the header null and the trace
            // empty. A file of seven header lines followed by "at a" and "at b" gives the trace
            // "at a\nat b\n".
            for (int i = 0; i < header.length; i++)
            {
                header[i] = reader.readLine();
            }
            String line;
            while ((line = reader.readLine()) != null)
            {
                trace.append(line).append('\n');
            }
        }
        finally
        {
            reader.close();
        }

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("vpkg", header[0]));
        nvps.add(new BasicNameValuePair("vpkgver", header[1]));
        nvps.add(new BasicNameValuePair("vmake", header[2]));
        nvps.add(new BasicNameValuePair("vmodel", header[3]));
        // The OS name is fixed here rather than read from the file, so header[4] goes to vosver
        // and header[5] and header[6] go to vprod and vprodver.
        nvps.add(new BasicNameValuePair("vos", "ANDROID"));
        nvps.add(new BasicNameValuePair("vosver", header[4]));
        nvps.add(new BasicNameValuePair("vprod", header[5]));
        nvps.add(new BasicNameValuePair("vprodver", header[6]));
        nvps.add(new BasicNameValuePair("vtrace", trace.toString()));

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try
        {
            HttpPost httpPost = new HttpPost(ExceptionHandler.reportUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httpPost);
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        }
        finally
        {
            // A new client is made for each file and shut down here, whether the post succeeded or
            // threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
