/*
 * Reads the app's own version code and name from the package manager, and fetches text from a URL
 * kept in a string resource. downloadText first checks that some network is connected, then opens
 * a GET request through openHttpConnection and reads the body into one string. Its return value
 * folds several outcomes into strings: "0" when no network is connected or an unexpected exception
 * escapes, "" when connecting or reading fails or the server does not answer 200, and the body
 * otherwise.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.benny.ireg.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Updater {
    private Context context;
    private ResourceHelper resourceHelper;

    public Updater(Context ctx){
        this.context = ctx;
        resourceHelper = new ResourceHelper(context);
    }

    /**
     * Returns true as soon as any network reported by the connectivity service is in the CONNECTED
     * state, and false when the service or its list is unavailable.
     */
    private boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Returns 0 if the package lookup throws; getVersionName returns an empty string in the same
     * case.
     */
    public  int getVersionCode()
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }

    public  String getVersionName()
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }


    /**
     * Returns null rather than throwing when the server answers with anything other than 200. A
     * non-HTTP URL, or any failure while connecting, surfaces as an IOException.
     */
    private InputStream openHttpConnection() throws IOException {
        InputStream in = null;
        URL url = new URL(resourceHelper.getString(R.string.apk_version_url));
        URLConnection conn = url.openConnection();
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            // Redirects are followed, so the final response code decides between a stream and
            // null.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            throw new IOException("Error connecting");

        }
        return in;
    }

    public String downloadText(){
        int BUFFER_SIZE = 2000;
        InputStream in = null;
        try {
            if(!isConnectingToInternet()){
                return "0";
            }
            try {
                in = openHttpConnection();
            } catch (IOException e) {
                return "";
            }
            String str = "";
            if (in != null) {
                InputStreamReader isr = new InputStreamReader(in);
                int charRead;

                char[] inputBuffer = new char[BUFFER_SIZE];
                    try {
                        // Reads in chunks of up to 2000 chars using the platform default charset,
                        // appending each chunk until read returns -1; for example, 4500 chars
                        // arrive as 2000, 2000 and 500.
                        while ((charRead = isr.read(inputBuffer)) > 0) {
                            // ---convert the chars to a String---
                            String readString = String.copyValueOf(inputBuffer, 0, charRead);
                            str += readString;
                            inputBuffer = new char[BUFFER_SIZE];
                        }
                        in.close();
                    } catch (IOException e) {
                        try { in.close(); } catch (IOException ignored) { }
                        return "";
                    }
            }
            return str;
        }
        catch (Exception ex){
            return "0";
        }

    }
}
