/*
 * Wraps an Apache HttpResponse and parses its entity, decoded as UTF-8, as a JSON array. Any
 * failure to read or parse it becomes a ResponseException whose message includes the original
 * message.
 */
package com.bellerix.q13052203.net;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * 把HTTP响应体读成JSON
 */
public class JsonResponse {
    private HttpResponse response;

    public JsonResponse(HttpResponse response) {
        this.response = response;
    }

    public JSONArray getJsonArray() throws ResponseException {
        try {
            return new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            throw new ResponseException("not a JSON array: " + e.getMessage(), e);
        }
    }
}
