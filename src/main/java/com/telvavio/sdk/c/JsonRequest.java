package com.telvavio.sdk.c;

import com.a.a.a.h;
import com.a.a.j;
import com.a.a.m;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the file and string parts that HttpStack turns into a multipart body; both maps must be
 * non-null when a request is sent.
 */
public class JsonRequest extends h<JSONObject> {
    private Map<String, File> fileParams;

    private Map<String, String> stringParams;

    private Map<String, String> headers;

    @Override
    protected m<JSONObject> a(com.a.a.h response) {
        try {
            String jsonString =
                    new String(
                            response.b,
                            com.a.a.a.e.a(response.c));

            return m.a(new JSONObject(jsonString), com.a.a.a.e.a(response));
        } catch (UnsupportedEncodingException e) {
            return m.a(new j(e));
        } catch (JSONException je) {
            return m.a(new j(je));
        }
    }

    @Override
    public Map<String, String> g() {
        return headers;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }
}
