/*
 * Performs one HTTP request off the main thread and hands the outcome to a listener on the main
 * thread. The first parameter is the URL. A second parameter turns the request into a POST and is
 * sent as the body. On failure the task cancels itself, so the listener receives null for the
 * response; a null or missing URL yields null without cancelling.
 */
package com.zaldenix.sdk.other;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class DownloadTask extends AsyncTask<Object, Void, HttpResponse> {
    private final DownloadTaskListener mDownloadTaskListener;
    /**
     * Set in doInBackground and read by the main-thread callbacks. It stays null when the
     * parameters are missing.
     */
    private String mUrl;

    public DownloadTask(final DownloadTaskListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("DownloadTaskListener must not be null.");
        }
        mDownloadTaskListener = listener;
    }

    @Override
    protected HttpResponse doInBackground(Object... objects) {
        Timber.i("http task do in background");
        // Returns null without cancelling, so onPostExecute passes a null URL and a null response
        // to the listener.
        if (objects == null || objects.length == 0 || objects[0] == null) {
            Timber.e("Download task tried to execute null or empty url");
            return null;
        }
        // The first parameter must be a java.net.URL. Its string is taken before the cast, so a
        // wrong type still records mUrl and then fails into the catch.
        mUrl = objects[0].toString();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) ((URL) objects[0]).openConnection();
            // Connecting and reading each time out after 10 seconds.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty(
                    "User-agent", TrackingUrlSender.getUserAgent());

            // A second parameter is sent as the POST body
            if (objects.length == 2) {
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // A null second parameter becomes the text "null". writeBytes keeps only the low
                // eight bits of each char.
                String content = String.valueOf(objects[1]);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream ());
                wr.writeBytes (content);
                wr.flush();
                wr.close();
            }

            // For error status codes, getInputStream throws, so those responses reach the catch
            // and report null.
            InputStream inputStream = urlConnection.getInputStream();
            return new HttpResponse(inputStream, urlConnection.getResponseCode(),
                    urlConnection.getHeaderFields());

        } catch (final Exception e) {
            e.printStackTrace();
            Timber.e("Download task threw an internal exception: %s", e.getMessage());
            // Once cancelled, AsyncTask routes the null result to onCancelled instead of
            // onPostExecute.
            cancel(true);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        Timber.i("http task on post execute");
        if (isCancelled()) {
            // Routes to the same null callback as onCancelled, so a cancelled task never reports a
            // response.
            onCancelled();
        } else {
            mDownloadTaskListener.onTaskFinished(mUrl, result);
        }
    }

    @Override
    protected void onCancelled() {
        mDownloadTaskListener.onTaskFinished(mUrl, null);
    }

    public interface DownloadTaskListener {
        public void onTaskFinished(String url, HttpResponse response);
    }
}
