/*
 * Single shared helper for plain HTTP GET requests and a connectivity check. loadUrl fetches a
 * URL's response body as a stream, and loadImage decodes that stream into a bitmap and then closes
 * it. Both methods hide failures by returning null instead of throwing.
 */
package com.quamevan.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpManager {

    private static final String LOG_TAG = "HttpManager";
    private static HttpManager instance;

    private HttpManager() {
        super();
    }

    public InputStream loadUrl(String url) {
        // A new client is built for each request, so no client state is shared between calls.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        try {
            HttpResponse response = httpClient.execute(request);
            // Any status code returns the body stream; the caller owns that stream and must close
            // it.
            return response.getEntity().getContent();
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return null;

    }

    public Bitmap loadImage(String url) {
        Bitmap bmp = null;
        try {
            InputStream is = loadUrl(url);
            // A failed request or undecodable data leaves the result null, and any exception here
            // is swallowed.
            bmp = BitmapFactory.decodeStream(is);
            IOUtilities.closeStream(is);
        } catch (Exception e) {
        }
        return bmp;

    }

    /**
     * Utilities function to check if the phone is/going to be connected to the internet.
     * 
     * @param context The context to automatically retrieve the Connectivity Manager.
     * @return {@code true} if the phone is or is going to be connected.
     */
    public boolean isConnected(Context context) {
        NetworkInfo networkInfo = null;
        // A null context counts as not connected.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }
}
