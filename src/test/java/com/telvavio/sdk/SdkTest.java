package com.telvavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvetra.yellowbook.StandIn;
import com.sun.net.httpserver.HttpServer;
import com.telvavio.sdk.a.DisplayInfo;
import com.telvavio.sdk.b.JsBridge;
import com.telvavio.sdk.c.JsonRequest;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sdk.init, its getters and queue, the tablet rule and JsBridge. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initGivesGettersAndAWorkingQueue() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"ok\":\"yes\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Sdk.init(app);
            Sdk sdk = Sdk.getInstance();
            assertEquals(320, sdk.getScreenWidth());
            assertEquals("com.alvetra.yellowbook", sdk.getPackageName());
            assertFalse(sdk.isTablet());
            assertEquals(1, sdk.getDensity());

            Object[] result = new Object[1];
            Sdk.queue.add(new JsonRequest(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
                    json -> result[0] = json.optString("ok"), err -> result[0] = err));
            StandIn.waitUntil(() -> result[0] != null);
            assertEquals("yes", result[0]);
        } finally {
            Sdk.queue.stop();
            server.stop(0);
        }
    }

    @Test
    public void tabletOnlyForXlargeOfAListedDensity() {
        String[][] rows = {{"xlarge-mdpi", "true"}, {"xlarge-xhdpi", "true"},
                {"xlarge-xxhdpi", "false"}, {"normal-mdpi", "false"}};
        for (String[] row : rows) {
            RuntimeEnvironment.setQualifiers(row[0]);
            assertEquals(row[0], Boolean.parseBoolean(row[1]), new DisplayInfo(app).isTablet());
        }
    }

    @Test
    public void showToastOpensTheShop() {
        new JsBridge(Robolectric.buildActivity(Activity.class).get()).showToast("ignored");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.shop.example/", intent.getDataString());
    }
}
