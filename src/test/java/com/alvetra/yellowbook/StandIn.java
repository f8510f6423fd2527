package com.alvetra.yellowbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetra.yellowbook.config.AppConfig;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server, started once per test sandbox, and waiting for its answers. */
public final class StandIn {
    private static StandInServer server;

    /** Starts the server if needed and points AppConfig.serverUrl at it. */
    public static StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        AppConfig.serverUrl = server.url();
        return server;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper for a while, for checking that nothing more arrives. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
