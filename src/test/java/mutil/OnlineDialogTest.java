package mutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alvetra.yellowbook.StandIn;
import com.alvetra.yellowbook.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The remote notice from the stand-in server, its buttons, once per version. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDialogTest {
    private Activity activity;
    private String server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server().url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the notice at path until its fetch is done; the dialog it showed, or null. */
    private AlertDialog run(String path) throws Exception {
        ShadowAlertDialog.reset();
        OnlineDialog.run(activity, server + path);
        StandIn.waitUntil(() -> AppConfig.httpClient.dispatcher().runningCallsCount() == 0);
        StandIn.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button; the activity it started, or null. */
    private Intent click(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        StandIn.settle();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void showsNoticeAndOpensUrlQqChatAndGroupCard() throws Exception {
        AlertDialog dialog = run("/notice");
        assertNotNull(dialog);
        assertEquals("公告", shadowOf(dialog).getTitle().toString());
        assertEquals("新書上架，歡迎閱讀。", shadowOf(dialog).getMessage().toString());
        assertEquals("官網", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("客服", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("書友群", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        assertView("http://www.example.com/", click(dialog, AlertDialog.BUTTON_POSITIVE));
        assertView("mqqwpa://im/chat?chat_type=wpa&uin=10001&version=1&src_type=web",
                click(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertView("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=20002"
                + "&card_type=group&source=qrcode", click(dialog, AlertDialog.BUTTON_NEUTRAL));
        // none of these saves the version: the notice shows again
        assertNotNull(run("/notice"));
    }

    @Test
    public void copiesTextAndNeverShowsThatVersionAgain() throws Exception {
        AlertDialog dialog = run("/notice?n=1");
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertNull(click(dialog, AlertDialog.BUTTON_POSITIVE));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.example.com/", clip.getPrimaryClip().getItemAt(0).getText().toString());

        assertNull(click(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("5", OnlineDialog.getPreferences().getString("ver", null));
        assertNull(run("/notice?n=1"));
        assertNotNull(run("/notice"));
    }

    @Test
    public void failedFetchShowsNothing() throws Exception {
        assertNull(run("/missing"));
        server = "http://127.0.0.1:1";
        assertNull(run("/notice"));
    }
}
