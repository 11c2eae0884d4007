/*
 * Translates text through the Google Translate web endpoint on a background thread and reports the
 * outcome to a listener. The text first has its char-2 and char-1 separators turned into "@@@@@"
 * and "@@@" markers. It is then URL-encoded and sent as a GET request, and the translated segments
 * of the JSON reply are joined into one string. onPreExecute, doInBackground and onPostExecute run
 * in that order, and all three use the listener, so it must be set before execute is called.
 */
package com.quarara.combiEasy.service;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class translate_api extends AsyncTask<String, String, String> {

    private OnTranslationCompleteListener listener;
    /**
     * Set on the background thread and read by onPostExecute only when the result is null.
     */
    private Exception error;

    @Override
    protected String doInBackground(String... strings) {
        int j;
        String urlString;
        String mSourceTmp = strings[0];
        // Records are separated by char 2 and fields by char 1; they are sent to the
        // translator with "@@@@@" and "@@@" markers instead.
        String[] mString = strings[0].split(Character.toString((char) 2));
        // A text with no record separator (a push body) is sent unchanged.
        if (strings[0].indexOf(2) >= 0) {
            mSourceTmp = "";
            for (j=0; j<mString.length; j++) {
                String[] mssg = mString[j].split(Character.toString((char) 1));
                if (mssg.length>1){
                    mSourceTmp+=mssg[0] + "@@@" + mssg[1];
                    mSourceTmp+="@@@@@";
                } else {
                    mSourceTmp+=mssg[0];
                    mSourceTmp+="@@@@@";
                }
            }
        }
        try {
            mSourceTmp = URLEncoder.encode(mSourceTmp, "utf-8");
            urlString = "";
            urlString+="https://translate.googleapis.com/translate_a/single?client=gtx&";
            urlString+="sl="+strings[1];
            urlString+="&tl="+strings[2];
            urlString+="&dt=t&q="+mSourceTmp;
            try {
                // Cleared so that the translated chunks can be appended into the same variable.
                mSourceTmp = "";
                URL url = new URL(urlString);
                HttpURLConnection urlConnection;
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                // Both the connect and read timeouts are 12 seconds.
                urlConnection.setConnectTimeout(3000*4);
                urlConnection.setReadTimeout(3000*4);
                urlConnection.setRequestProperty ( "User-Agent", "Mozilla/5.0" );
                urlConnection.connect();

                int response = urlConnection.getResponseCode();

                StringBuilder sb = new StringBuilder();
                String line = "";
                if(response == HttpURLConnection.HTTP_OK){
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    while ((line = r.readLine()) != null) {
                        sb.append(line);
                    }

                    // The reply's first element is an array of segments, and each segment's first
                    // item is a translated chunk. The chunks are concatenated in order, which
                    // keeps the markers wherever the translator left them.
                    JSONArray mArray = new JSONArray(sb.toString());
                    JSONArray mMainArray = mArray.getJSONArray(0);

                    for(j=0; j<mMainArray.length(); j++){
                        mArray = mMainArray.getJSONArray(j);
                        mSourceTmp+=mArray.get(0).toString();
                    }
                    return mSourceTmp;
                }
                // Reached only for a non-200 status, so onError gets the status code instead of a
                // null cause.
                error = new IOException("HTTP " + response);
            } catch (UnsupportedEncodingException e) {
                error = e;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                error = e;
                e.printStackTrace();
            } catch (IOException e) {
                error = e;
                e.printStackTrace();
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e1) {
            error = e1;
            e1.printStackTrace();
        }
        // A non-200 response or any exception yields null, which onPostExecute passes on to
        // onError with its cause.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request starts.
        listener.onStartTranslation();
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null)
            listener.onError(error);
        else
            listener.onCompleted(result);
    }

    public interface OnTranslationCompleteListener {
        public void onStartTranslation();
        public void onCompleted(String translation);
        public void onError(Exception e);
    }

    public void setOnTranslationCompleteListener(OnTranslationCompleteListener listener){
        // The listener is kept until it is replaced, and a null value makes each callback throw.
        this.listener = listener;
    }
}
