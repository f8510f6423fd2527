package com.telvavio.sdk.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpStack against a loopback echo server, and JsonRequest's parsing. */
@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    private HttpServer server;
    private String url;

    /** A request of the given method code whose raw and post bodies are both body. */
    private static Request<String> request(int method, String url, String body) {
        return new Request<String>(method, url, null) {
            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes();
            }

            @Override
            public byte[] getPostBody() {
                return getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("X-A", "own");
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            protected void deliverResponse(String response) {
            }
        };
    }

    /** Echoes "method body X-A X-B Content-Type"; /slow answers after a second. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] out = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes())
                    + " " + ex.getRequestHeaders().getFirst("X-A")
                    + " " + ex.getRequestHeaders().getFirst("X-B")
                    + " " + ex.getRequestHeaders().getFirst("Content-Type")).getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String perform(Request<?> request) throws Exception {
        Map<String, String> additional = Map.of("X-A", "added", "X-B", "added");
        return EntityUtils.toString(
                new HttpStack(false).performRequest(request, additional).getEntity());
    }

    @Test
    public void eachMethodCodeSendsItsMethodBodyAndHeaders() throws Exception {
        Object[][] rows = {{-1, null, "GET "}, {-1, "p", "POST p"}, {0, "b", "GET "},
                {1, "b", "POST b"}, {2, "b", "PUT b"}, {3, "b", "DELETE "}, {7, "b", "PATCH b"}};
        for (Object[] row : rows) {
            String echo = perform(request((Integer) row[0], url, (String) row[1]));
            assertTrue(echo, echo.startsWith(row[2] + " own added "));
        }
        assertThrows(IllegalStateException.class,
                () -> HttpStack.createRequest(request(4, url, null), Collections.emptyMap()));
    }

    @Test
    public void multipartPartsReachTheServer() throws Exception {
        File file = File.createTempFile("part", ".txt");
        Files.write(file.toPath(), "file-content".getBytes());
        String body = perform(new JsonRequest(1, url, Map.of("name", "value"),
                Map.of("upload", file), Collections.emptyMap(), null, null));
        assertTrue(body, body.contains("multipart/form-data; boundary="));
        for (String s : new String[] {"\"name\"", "value", "\"upload\"", "file-content"}) {
            assertTrue(body, body.contains(s));
        }
    }

    @Test
    public void readTimeoutComesFromTheRequest() {
        Request<String> request = request(0, url + "/slow", null);
        request.setRetryPolicy(new DefaultRetryPolicy(200, 0, 1));
        assertThrows(SocketTimeoutException.class, () -> perform(request));
    }

    @Test
    public void jsonReplyParsesOrGivesParseError() throws Exception {
        JsonRequest request = new JsonRequest(0, url, null, null, null, null, null);
        Response<JSONObject> good = request.parseNetworkResponse(
                new NetworkResponse("{\"a\":1}".getBytes()));
        assertEquals(1, good.result.getInt("a"));
        Response<JSONObject> bad = request.parseNetworkResponse(
                new NetworkResponse("<html>".getBytes()));
        assertTrue(bad.error instanceof ParseError);
    }
}
