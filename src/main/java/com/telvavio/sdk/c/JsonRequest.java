/*
 * A Volley JSON-object request that keeps form fields, files and headers for HttpStack to send as
 * multipart, and parses the reply as one JSON object. The base class gets a null body, so its
 * getBody returns null and HttpStack's attachBody keeps the multipart entity.
 */
package com.telvavio.sdk.c;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends com.android.volley.toolbox.JsonRequest<JSONObject> {
    private Map<String, File> fileParams;

    private Map<String, String> stringParams;

    private Map<String, String> headers;

    public JsonRequest(int method, String url, Map<String, String> stringParams,
                       Map<String, File> fileParams, Map<String, String> headers,
                       Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        this.stringParams = stringParams;
        this.fileParams = fileParams;
        this.headers = headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset from the Content-Type header, or Volley's default when none
            // is named.
            String jsonString =
                    new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers));

            // A body that is not a single JSON object, such as an array or empty text, becomes a
            // ParseError; the cache entry comes from the response's caching headers.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returned as given; HttpStack iterates it, so a null map makes the request fail with
        // NullPointerException.
        return headers;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }
}
