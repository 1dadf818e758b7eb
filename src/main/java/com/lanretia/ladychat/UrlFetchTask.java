/*
 * Fetches one url with a GET on the AsyncTask background thread and passes the text to onResult on
 * the UI thread. doInBackground hands the urls to runFetch, which uses only the first.
 * onPostExecute calls onResult, which does nothing here. runFetch and onResult are protected
 * hooks, and any failure inside fetchUrl gives a null result.
 */
package com.lanretia.ladychat;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetchTask extends AsyncTask<String, Void, String> {

    private String fetchUrl(String urlString) {
        String result = null;
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // 10 s for connecting and for each read, as the app's OkHttp client allows, so a
            // stalled server ends in a null result instead of holding up the tasks behind it.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Reading the status completes the exchange. For a status of 400 or more,
            // getInputStream throws and the catch leaves the result null.
            conn.getResponseCode();
            is = conn.getInputStream();
            result = readStream(is);
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                    // intentionally left blank
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * This returns what one read call fills, at most 100 chars decoded as UTF-8, so a 300-char
     * body gives at most its first 100. fetchUrl closes the stream, not this method.
     */
    public String readStream(InputStream stream) throws IOException {
        String result = "";
        InputStreamReader in = new InputStreamReader(stream, "UTF-8");
        int chunkLen = 100;
        char[] tempBuffer = new char[chunkLen];
        int byteCount = in.read(tempBuffer, 0, chunkLen);
        result = new String(tempBuffer, 0, byteCount);
        return result;
    }

    protected String runFetch(String... urls) {
        return fetchUrl(urls[0]);
    }

    protected void onResult(String result) {
        // do nothing
    }

    @Override
    protected String doInBackground(String... urls) {
        return runFetch(urls);
    }

    @Override
    protected void onPostExecute(String urlResult) {
        onResult(urlResult);
    }
}
