/*
 * Fetches a URL's body as UTF-8 text over a blocking HttpURLConnection and turns any failure into
 * a logged null.
 */
package com.valvora.BSPBooks.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler {

    /**
     * Sends a GET to the url and returns the body of the answer, or null when the request fails.
     */
    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // getInputStream throws for an HTTP error status such as 404, so those errors also
            // reach the catch and return null.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1; n is the count of bytes filled, so
                // only those are copied.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            } finally {
                // finally releases the connection whether the body was read or a read failed.
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.d("HttpHandler", "makeServiceCall: " + e);
            return null;
        }
    }
}
