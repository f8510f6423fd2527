package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity: the served appcompat needs android.arch
 * artifacts that no registry serves, so the app's screens run on the framework Activity.
 */
public class AppCompatActivity extends Activity {
}
