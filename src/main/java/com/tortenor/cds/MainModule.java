/*
 * One blocking HTTP helper: the caller passes a PostDetailRes with its id set and the full
 * endpoint url, then waits on its own thread for the reply text.
 */
package com.tortenor.cds;

import com.tortenor.cds.pojo.PostDetailRes;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class MainModule {

    // Posts the device's android_id as a form field; returns the backend's answer, or "" when it fails.
    public static String postDetail(PostDetailRes objres, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(("android_id=" + URLEncoder.encode(objres.getAndroid_id(), "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            // The \\A delimiter matches only at the start of input, so next() yields the whole
            // body as one token; an empty body leaves hasNext() false.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next().trim() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
