/*
 * Tests the search screen, built from the intent recorded by the main screen's search button.
 * search types a keyword into keyword_input and taps the screen's own search_btn. Results arrive
 * asynchronously, so each test waits for the grid. The cases cover simplified keywords matching
 * titles, a no-match search clearing earlier rows, paging that stops after one extra page, and the
 * back button.
 */
package com.alvetra.yellowbook.UI;

import static com.alvetra.yellowbook.StandIn.names;
import static com.alvetra.yellowbook.StandIn.pullUp;
import static com.alvetra.yellowbook.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.StandIn;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The search screen, opened from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StandInServer server;
    private SearchActivity activity;
    private PullToRefreshGridView grid;

    @Before
    public void open() throws Exception {
        server = StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the recorded intent targets SearchActivity before the test builds from it.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.grid_view);
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.keyword_input)).setText(keyword);
        // This search_btn is looked up in the search activity, not the main screen, though both
        // use the same id.
        activity.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void simplifiedKeywordFindsTraditionalTitlesAndOpensDetail() throws Exception {
        search("西游");
        waitUntil(() -> names(grid).equals(Arrays.asList("西游记")));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_prog).getVisibility());

        search("演义");
        waitUntil(() -> names(grid).equals(Arrays.asList("封神演义", "三国演义", "隋唐演义", "杨家将演义")));

        // Position 1 in the 演义 results is 三国演义, so the detail intent must carry that name and the
        // link "sanguo".
        grid.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("三国演义", detail.getStringExtra("name"));
        assertEquals("sanguo", detail.getStringExtra("link"));
    }

    @Test
    public void searchWithoutResultsEmptiesTheGrid() throws Exception {
        search("记");
        // "记" first gives four rows. The following no-match search must leave the grid empty
        // rather than keep them.
        waitUntil(() -> names(grid).size() == 4);
        search("无此书");
        waitUntil(() -> activity.findViewById(R.id.loading_prog).getVisibility() == View.GONE);
        assertTrue(names(grid).isEmpty());
    }

    @Test
    public void pullUpLoadsMoreOnlyWhilePageFlagIsNext() throws Exception {
        search("记");
        waitUntil(() -> names(grid).size() == 4);
        pullUp(grid);
        // One pull adds two rows, going from 4 to 6. The next pull must send no query, which is
        // checked by comparing the server log's size.
        waitUntil(() -> names(grid).size() == 6 && !grid.isRefreshing());
        int sent = server.queries().size();
        pullUp(grid);
        StandIn.settle();
        assertFalse(grid.isRefreshing());
        assertEquals(6, names(grid).size());
        assertEquals(sent, server.queries().size());
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
