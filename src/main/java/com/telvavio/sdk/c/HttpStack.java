/*
 * Turns each Volley request into an Apache HttpClient request and runs it. createRequest picks the
 * method and body, JsonRequest form and file fields become a multipart body, headers are set
 * afterwards, and performRequest builds a fresh client whose https scheme goes through
 * TlsSocketFactory with this object's pinning flag.
 */
package com.telvavio.sdk.c;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpStack implements com.android.volley.toolbox.HttpStack {
    private boolean usePinnedCertificate = false;

    public HttpStack(boolean usePinnedCertificate) {
        this.usePinnedCertificate = usePinnedCertificate;
    }

    /**
     * Builds a browser-compatible multipart body from a JsonRequest's file and string maps; both
     * maps must be non-null, as their entrySet is read without a check.
     */
    private static void attachMultipart(HttpEntityEnclosingRequestBase request, Request<?> req) {

        // Other request types are left untouched here, so only attachBody can give them a body.
        if (!(req instanceof JsonRequest)) {
            return;
        }

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        JsonRequest jsonRequest = (JsonRequest) req;

        Map<String, File> fileParams = jsonRequest.getFileParams();
        Set set = fileParams.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            System.out.println(
                    "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            // FileBody reads the file when the entity is written, so the file must still exist at
            // send time.
            entity.addPart((String) entry.getKey(), new FileBody((File) entry.getValue()));
        }

        Map<String, String> map = jsonRequest.getStringParams();
        set = map.entrySet();
        i = set.iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            System.out.println(
                    "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            // StringBody can throw for an unsupported charset; such a field is printed and left
            // out while the rest are still sent.
            try {
                entity.addPart((String) entry.getKey(), new StringBody((String) entry.getValue()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The multipart type carries the boundary, so it replaces the request's own body type.
        request.setHeader(entity.getContentType());
        // This stays the body only if attachBody finds no byte body afterwards, because setEntity
        // replaces it.
        request.setEntity(entity);
    }

    /**
     * setHeader replaces a header of the same name, so the later map wins: if both maps set
     * Accept, the value from the second call stays.
     */
    private static void addHeaders(HttpUriRequest request, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            request.setHeader(key, headers.get(key));
        }
    }

    /**
     * Maps the Volley method code to an Apache request with URL, Content-Type and body; headers
     * are applied afterwards by performRequest.
     */
    @SuppressWarnings("deprecation")
    static HttpUriRequest createRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {

        // Any other method, HEAD, OPTIONS and TRACE among them, throws.
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST: // GET or POST, depending on the post body
                {
                    // If the request's post body is null, then the assumption is that the request
                    // is GET.
                    // Otherwise, it is assumed that the request is a POST.
                    byte[] postBody = request.getPostBody();
                    if (postBody != null) {
                        HttpPost postRequest = new HttpPost(request.getUrl());
                        postRequest.addHeader(
                                "Content-Type", request.getPostBodyContentType());
                        postRequest.setEntity(new ByteArrayEntity(postBody));
                        return postRequest;
                    } else {
                        return new HttpGet(request.getUrl());
                    }
                }
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST:
                {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    postRequest.addHeader(
                            "Content-Type", request.getBodyContentType());
                    // attachMultipart runs first and its setHeader replaces the Content-Type added
                    // above; a JsonRequest gives Volley a null body, so attachBody then leaves the
                    // multipart entity in place.
                    attachMultipart(postRequest, request);
                    attachBody(postRequest, request);
                    return postRequest;
                }
            case Request.Method.PUT:
                {
                    HttpPut putRequest = new HttpPut(request.getUrl());
                    putRequest.addHeader(
                            "Content-Type", request.getBodyContentType());
                    // Same order as POST, so a JsonRequest also goes out as multipart here.
                    attachMultipart(putRequest, request);
                    attachBody(putRequest, request);
                    return putRequest;
                }
            case Request.Method.PATCH:
                {
                    HttpPatch patchRequest = new HttpPatch(request.getUrl());
                    patchRequest.addHeader(
                            "Content-Type",
                            request.getBodyContentType());
                    // PATCH never gets a multipart body, so a JsonRequest sent this way carries no
                    // body at all.
                    attachBody(patchRequest, request);
                    return patchRequest;
                }
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private static void attachBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
            throws AuthFailureError {
        // getBody may throw AuthFailureError, which passes through to performRequest's caller; a
        // null body leaves any earlier entity as is.
        byte[] body = request.getBody();
        if (body != null) {
            HttpEntity entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {


        HttpUriRequest httpRequest = createRequest(request, additionalHeaders);
        // Headers come after the request is built, so a Content-Type in request.getHeaders
        // overrides the one from createRequest or attachMultipart.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        onPrepareRequest(httpRequest);

        // Connection and Socket timeout parameters for this client
        HttpParams params = httpRequest.getParams();
        int timeoutSocket = request.getTimeoutMs();
        // Connecting may take up to 5000 ms whatever the request says, while each read waits
        // getTimeoutMs, which the retry policy can raise between attempts.
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        // Registry, connection manager and client are built anew on every call, so no connection
        // is pooled across requests and each https call gets a new TlsSocketFactory and with it a
        // new SSL context.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", new PlainSocketFactory(), 80));
        // With usePinnedCertificate true, https uses the bundled pinned CA; with false, it uses the
        // system trust store.
        registry.register(new Scheme("https", new TlsSocketFactory(this.usePinnedCertificate), 443));

        ClientConnectionManager manager =
                new ThreadSafeClientConnManager(params, registry);

        // Create HTTP client with timeout
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        // execute returns the response for any status code; only transport failures throw
        // IOException.
        return client.execute(httpRequest);
    }

    /** A hook for subclasses to add or remove headers to the outgoing HttpRequest. */
    protected void onPrepareRequest(HttpUriRequest request) {

    }
}
