/*
 * Checks the app list against the local test server. The main screen's app-list button starts
 * AppListActivity, which must show three rows and give the second row its title, subtitle and
 * loaded icon. A tap on that row must send ACTION_VIEW with the entry's link. A second test
 * expects the button hidden when appListFlag is "0".
 */
package com.alvetra.yellowbook.UI;

import static com.alvetra.yellowbook.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.StandIn;
import com.alvetra.yellowbook.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app list, opened from the main screen's app-list button. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void listShowsAppsWithIconsAndATapOpensTheLink() throws Exception {
        StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.applist_btn).performClick();
        // Robolectric only records the started activity, so the recorded intent is used to build
        // it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // The test also waits for a laid-out child, because getChildAt returns only rows the list
        // has created.
        waitUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
        View row = list.getChildAt(1);
        assertEquals("詩詞本", ((TextView) row.findViewById(R.id.app_tvTitle)).getText().toString());
        assertEquals("唐詩宋詞三百首", ((TextView) row.findViewById(R.id.app_tvSubtitle)).getText().toString());
        ImageView icon = row.findViewById(R.id.app_ivIcon);
        waitUntil(() -> icon.getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_prog).getVisibility());

        // Position 1 matches the row checked above, so the expected link belongs to that entry.
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://apps.example/shici", open.getDataString());
    }

    @Test
    public void buttonIsGoneUnlessFlagIsOne() {
        AppConfig.appListFlag = "0";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, main.findViewById(R.id.applist_btn).getVisibility());
        } finally {
            // appListFlag is static and shared with later tests in the sandbox, so it is restored
            // even when the assertion fails.
            AppConfig.appListFlag = "1";
        }
    }
}
