/*
 * Performs a blocking HTTP GET. request appends each name/value pair to the url as a UTF-8
 * URL-encoded query, reads the whole body into memory and returns it as UTF-8 text inside a
 * Response. Any failure, from encoding through connecting to reading, is rethrown as a
 * RequestException whose message is the bare url. Any connection that was opened is disconnected
 * on every path.
 */
package com.bellerix.q13052203.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * GET请求，参数拼在地址后
 */
public class HttpRequester {

    public Response request(String url, List<BasicNameValuePair> params) throws RequestException {
        HttpURLConnection conn = null;
        try {
            StringBuilder address = new StringBuilder(url);
            for (int i = 0; i < params.size(); i++) {
                // The first pair gets '?' and each later pair gets '&', and an empty list leaves
                // the url unchanged. For pairs (a, 1) and (b, x y) the result is url?a=1&b=x+y,
                // since URLEncoder writes a space as '+'.
                address.append(i == 0 ? "?" : "&").append(URLEncoder.encode(params.get(i).getName(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(address.toString()).openConnection();
            // Both timeouts are 10000 ms, so a stalled connect or a stalled read fails after ten
            // seconds and lands in the catch below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new Response(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new RequestException(url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static class Response {
        private String response;

        Response(String response) {
            this.response = response;
        }

        public String getResponse() {
            return response;
        }
    }
}
