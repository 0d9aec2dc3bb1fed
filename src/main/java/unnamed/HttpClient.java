/*
 * Sends one blocking HTTP request and buffers the whole reply in memory; callers such as
 * AppNameTask run it on a background thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    /**
     * Method 1 is GET, any other POST. Returns the body, or null on any failure or non-2xx reply.
     */
    public String fetch(String url, int method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method == 1 ? "GET" : "POST");
            // Sends the request and waits for the status; any code outside 200 to 299 gives null
            // without reading the body.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The bytes are decoded only after the last chunk, so a multibyte character split
            // across two 4 KB reads stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every exit, including the early null return and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
