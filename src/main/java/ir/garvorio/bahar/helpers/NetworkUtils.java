/*
 * Two static network checks. One reports whether the device has a connected active network. The
 * other reports whether a URL answers an HTTP HEAD request with status 200.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // True only when there is an active network and it reports itself connected. A missing
            // service also yields false.
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    public static boolean isUrlAccessible(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD"); // Use HEAD to check if the file exists without downloading it
            int responseCode = connection.getResponseCode();
            // Only status 200 counts as accessible. A 404, a redirect status or a server error all
            // return false.
            return responseCode == HttpURLConnection.HTTP_OK;

        } catch (Exception e) {
            // A malformed URL, an I/O failure or a timeout all end here. Being a blocking network
            // call, this must not run on the main thread.
            return false;
        }
    }
}
