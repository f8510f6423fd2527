/*
 * Starts the local test server, points AppConfig.serverUrl at it and builds MainActivity under
 * Robolectric. It drives the main looper until the grid's adapter holds items or 20 seconds pass.
 * It then prints each item's name and draws the window's decor view into a bitmap, saved as
 * target/start.png.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.UI.MainActivity;
import com.alvetra.yellowbook.config.AppConfig;
import com.alvetra.yellowbook.model.NovelInfo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: runs the app's MainActivity under Robolectric against the stand-in server, prints the
 * novel names of the first index page and saves a screenshot to target/start.png.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        AppConfig.serverUrl = server.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.grid_view)).getRefreshableView();
        long deadline = System.currentTimeMillis() + 20000;
        // Callbacks posted to the main looper run only when idle is called, so this loop both
        // delivers them and waits for the grid.
        while (grid.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the deadline passes with an empty grid, nothing is printed, but the screenshot is
        // still taken.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println(((NovelInfo) grid.getAdapter().getItem(i)).getName());
        }
        View root = activity.getWindow().getDecorView();
        // Native graphics mode, set on the class, lets draw fill the bitmap with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        server.stop();
    }
}
