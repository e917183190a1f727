/*
 * Joins the pairs into a form body, sends it with a POST request and reads the whole reply into
 * memory as UTF-8. Every failure (encoding, connecting, timing out, or a status other than 200)
 * gives null, so a caller cannot tell these apart. The connection is closed in finally on every
 * path.
 */
package com.util.Internet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form posts to the app's web endpoints. Network calls block, so run them off the main thread.
 */
public class InternetUtil {

    /**
     * In milliseconds; used for both connecting and reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Posts params as an url-encoded UTF-8 form to url and returns the response body, or null
     * when the post fails or the server answers with anything but 200 OK.
     */
    public static String doPostSubmit(String url, List<BaseNameValuePair> params) {
        // Declared outside the try so that finally can disconnect even when the request fails
        // partway.
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (BaseNameValuePair pair : params) {
                // Puts '&' only between pairs: [("a","1"),("b",null)] gives "a=1&b=". An empty
                // list sends an empty body, and a null list throws inside the try, so the method
                // returns null.
                if (form.length() > 0) {
                    form.append('&');
                }
                // URLEncoder turns a space into '+', so "a b" is sent as "a+b".
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length counts bytes, not characters, so non-ASCII text is measured correctly.
            // The body is sent in one piece rather than in chunks.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // Other success codes such as 201 or 204 also give null, and the error body is never
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return result.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * One form field: name and value.
     */
    public static class BaseNameValuePair {
        private final String name;
        private final String value;

        public BaseNameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
