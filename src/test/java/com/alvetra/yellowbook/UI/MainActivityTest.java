/*
 * Tests the main screen against the local test server. The @Before method reuses the shared
 * server, notes how many queries it had already logged and opens MainActivity. It then waits for
 * four index names and a categories query, so every test starts from a loaded first page.
 * queries() slices the log from that mark, so the counts ignore requests made by earlier tests.
 * pick drives the category dialog by finding its ListViews and Button in the view tree.
 */
package com.alvetra.yellowbook.UI;

import static com.alvetra.yellowbook.StandIn.names;
import static com.alvetra.yellowbook.StandIn.pullUp;
import static com.alvetra.yellowbook.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.StandIn;
import com.alvetra.yellowbook.config.AppConfig;
import com.alvenix.function.toast.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The main screen against the stand-in server: start, paging, category picker, share, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private MainActivity activity;
    private PullToRefreshGridView grid;
    private int earlierQueries;

    @Before
    public void start() throws Exception {
        server = StandIn.server();
        // The server outlives each test, so its log still holds earlier tests' queries. This count
        // is the offset that queries() cuts off.
        earlierQueries = server.queries().size();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.grid_view);
        waitUntil(() -> names(grid).size() == 4
                && queries().contains("method=categories"));
    }

    /** The queries this test's screen sent. */
    private List<String> queries() {
        List<String> all = server.queries();
        return all.subList(earlierQueries, all.size());
    }

    private int queryCount(String prefix) {
        // Matching is by prefix, so "method=index" counts every index request whatever its page
        // parameter.
        return (int) queries().stream().filter(q -> q.startsWith(prefix)).count();
    }

    @Test
    public void startShowsCreditToastAndFirstIndexPage() {
        assertTrue(ShadowToast.showedToast("某某破解,示例工作室,感谢🌹"));
        assertEquals(Arrays.asList("西游记", "封神演义", "镜花缘", "济公全传"), names(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_prog).getVisibility());
    }

    @Test
    public void assetToastShowsOncePerProcess() {
        // Resetting the static flag makes the first show() count here. The second call must then
        // add no toast.
        ToastUtils.sInitialization = false;
        int shown = ShadowToast.shownToastCount();
        ToastUtils.show();
        ToastUtils.show();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void pullUpAppendsIndexPagesUntilPageMax() throws Exception {
        for (int page = 2; page <= 5; page++) {
            // Each page adds four rows, so page 2 expects 8 rows and page 5 expects 20.
            int rows = page * 4;
            pullUp(grid);
            waitUntil(() -> names(grid).size() == rows && !grid.isRefreshing());
        }
        assertEquals("老残游记", names(grid).get(19));
        // A sixth pull must end refreshing with no request. The five index queries are the setup
        // page plus four pulls.
        pullUp(grid);
        StandIn.settle();
        assertFalse(grid.isRefreshing());
        assertEquals(20, names(grid).size());
        assertEquals(5, queryCount("method=index"));
    }

    @Test
    public void pickedSubcategoryFillsAFreshGridAndPagesOn() throws Exception {
        // Category 1, subcategory 1 must request categoryLink=yingxiong, page 1, and show three
        // names.
        pick(1, 1);
        waitUntil(() -> names(grid).equals(Arrays.asList("水浒传", "说岳全传", "杨家将演义")));
        assertTrue(queries().contains("method=novelList&categoryLink=yingxiong&page=1"));

        // Picking 0,0 replaces the grid again. The pull then asks for page 2 of that category, and
        // the index count stays at the setup's one query.
        pick(0, 0);
        waitUntil(() -> names(grid).size() == 4 && names(grid).get(0).equals("西游记"));
        pullUp(grid);
        waitUntil(() -> names(grid).size() == 5);
        assertEquals("绿野仙踪", names(grid).get(4));
        assertTrue(queries().contains("method=novelList&categoryLink=shenmo&page=2"));
        assertEquals(1, queryCount("method=index"));
    }

    /** A loopback address where nothing listens, so requests fail at once. */
    private static String refusingUrl() throws IOException {
        // Port 0 asks the system for a free port. Closing the socket leaves nothing listening
        // there, so connections are refused at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void failedPageStopsTheSpinnerAndIsAskedForAgain() throws Exception {
        View loadingBar = activity.findViewById(R.id.loading_prog);
        pick(0, 0);
        waitUntil(() -> loadingBar.getVisibility() == View.GONE);
        AppConfig.serverUrl = refusingUrl();
        pullUp(grid);
        // The spinner shows as soon as the pull starts, before the request fails.
        assertEquals(View.VISIBLE, loadingBar.getVisibility());
        waitUntil(() -> !grid.isRefreshing() && loadingBar.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        // This points serverUrl back at the running server. The failed request never reached it,
        // so the log holds page 1 from the pick and page 2 from the retry, making two.
        StandIn.server();
        pullUp(grid);
        waitUntil(() -> names(grid).size() == 5);
        assertEquals(2, queryCount("method=novelList&categoryLink=shenmo&page="));
    }

    @Test
    public void categoryTapAfterFailedLoadsDoesNothing() throws Exception {
        // This is set before the second activity is built, so its category load fails. A tap on
        // the picker button must then open no new dialog.
        AppConfig.serverUrl = refusingUrl();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> offline.findViewById(R.id.loading_prog).getVisibility() == View.GONE);
        Dialog before = ShadowDialog.getLatestDialog();
        offline.findViewById(R.id.category_btn).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Shows the picker, chooses a category and one of its subcategories, and confirms. */
    private void pick(int category, int subcategory) {
        activity.findViewById(R.id.category_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<ListView> lists = new ArrayList<>();
        // confirm ends up as the last Button in tree order.
        Button confirm = null;
        for (View view : views) {
            if (view instanceof ListView) {
                lists.add((ListView) view);
            } else if (view instanceof Button) {
                confirm = (Button) view;
            }
        }
        // Checks that the dialog found is the category picker: its first list must start with that
        // category name.
        assertEquals("小說", lists.get(0).getAdapter().getItem(0));
        // The click uses a null view and the index as the id. The second list is then clicked at
        // the subcategory index.
        lists.get(0).performItemClick(null, category, category);
        lists.get(1).performItemClick(null, subcategory, subcategory);
        confirm.performClick();
    }

    /**
     * Depth-first, adding each parent before its children, so views are collected in layout order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void gridItemOpensDetailShowingThatNovel() throws Exception {
        // Position 1 is the second name on the first page, 封神演义, and the intent must carry its
        // name and link extras.
        grid.getRefreshableView().performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("封神演义", intent.getStringExtra("name"));
        assertEquals("fengshen", intent.getStringExtra("link"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView content = detail.findViewById(R.id.detail_tvContent);
        // Waiting on the exact string checks the text that DetailActivity converts, not only that
        // it loaded.
        waitUntil(() -> content.getText().toString().equals("商周易代之际，众仙各显神通。\n一榜封神，各归其位。"));
        assertEquals("封神演义", ((TextView) detail.findViewById(R.id.detail_tvTitle)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.loading_prog).getVisibility());
        detail.findViewById(R.id.back_btn).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shareSendsTheDownloadUrlThroughAChooser() {
        // The share intent is wrapped in a chooser, so the send intent is read from its
        // EXTRA_INTENT.
        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.downloadUrl));
    }

    @Test
    public void backTwiceFinishes() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and shows exit_msg without finishing. The second press
        // finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
