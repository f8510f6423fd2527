package com.alvetra.yellowbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetra.yellowbook.config.AppConfig;
import com.alvetra.yellowbook.model.NovelInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The stand-in server, started once per test sandbox, and waiting for its answers. */
public final class StandIn {
    /**
     * Static, so every test in the same sandbox reuses one server.
     */
    private static StandInServer server;

    /** Starts the server if needed and points AppConfig.serverUrl at it. */
    public static StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        // Set on every call, because a test may have pointed serverUrl at an address that refuses
        // connections.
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
        // Checks once more, so a timeout fails with "timed out" rather than passing.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper for a while, for checking that nothing more arrives. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms: about half a second plus the time spent idling.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The novel names a grid shows. */
    public static List<String> names(PullToRefreshGridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getRefreshableView().getAdapter().getCount(); i++) {
            names.add(((NovelInfo) grid.getRefreshableView().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** A finished pull-up gesture: the grid refreshes and calls the screen's listener. */
    @SuppressWarnings("unchecked")
    public static void pullUp(PullToRefreshGridView grid) {
        // Enters the refreshing state without scrolling. The listener is called directly because
        // no touch gesture runs. This depends on the library's private field name
        // mOnRefreshListener2.
        grid.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2<android.widget.GridView>) ReflectionHelpers
                .getField(grid, "mOnRefreshListener2")).onPullUpToRefresh(grid);
    }
}
