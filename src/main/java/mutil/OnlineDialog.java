/*
 * Fetches a JSON notice and shows it as an AlertDialog on the main thread, unless its version
 * matches the one stored under "ver" in the "online_dialog" preferences. run sets the static
 * context that show and getPreferences both rely on. show records the version and up to three
 * button commands in static fields, which the click listeners can read through the getters. Each
 * button's listener class is chosen from its command prefix and its position.
 */
package mutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alvetra.yellowbook.http.Callback;
import com.alvetra.yellowbook.http.HttpClient;
import com.alvetra.yellowbook.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.click.CopyTextListener;
import app.dialog.click.OpenQQCardAltListener;
import app.dialog.click.OpenQQCardGroupByIdListener;
import app.dialog.click.OpenQQCardGroupListener;
import app.dialog.click.OpenQQChatByIdAltListener;
import app.dialog.click.OpenQQChatByIdListener;
import app.dialog.click.OpenQQChatListener;
import app.dialog.click.OpenUrlAltListener;
import app.dialog.click.OpenUrlByIdListener;
import app.dialog.click.OpenUrlListener;
import app.dialog.click.SaveVersionByIdListener;
import app.dialog.click.SaveVersionListener;
import app.dialog.click.SaveVersionRetryListener;

/**
 * Shows a remote notice, {"version","title","message","buttons":[{"text","command"}]}, once per
 * version. The first three buttons become the positive, negative and neutral buttons; each
 * command's prefix (url:, joinQQ:, joinGroup:, copy:) picks its action, and any other command
 * saves the version so the notice is not shown again.
 */
public class OnlineDialog {

	public static Context context;

	private static int version;

	/** Primary, secondary and tertiary button commands of the notice shown last. */
	private static final String[] commands = new String[3];

	/**
	 * Must run before getPreferences is used, since that method reads the static context set here.
	 */
	public static void run(Context context, String url) {
		OnlineDialog.context = context;
		// The HTTP callback may run off the main thread, so the dialog is built inside a Runnable
		// posted to the main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		HttpClient.getInstance().get(url, new ResponseCallback(new Callback() {
			@Override
			public void onSuccess(Object response) {
				if (response == null) {
					return;
				}
				try {
					// Only parsing happens on the callback thread. A reply that is not a JSON
					// object is dropped and no dialog appears.
					final JSONObject notice = new JSONObject((String) response);
					handler.post(new Runnable() {
						@Override
						public void run() {
							new OnlineDialog().show(notice);
						}
					});
				} catch (JSONException e) {
					// no notice: nothing is shown
				}
			}

			@Override
			public void onFailure(Object response) {
			}
		}));
	}

	private void show(JSONObject notice) {
		// optInt gives 0 when version is missing, so such a notice compares as "0". When no "ver"
		// is stored, the null default never matches and the dialog shows.
		if (String.valueOf(notice.optInt("version")).equals(getPreferences().getString("ver", null))) {
			return;
		}
		version = notice.optInt("version");
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(notice.optString("title"))
				.setMessage(notice.optString("message"));
		JSONArray buttons = notice.optJSONArray("buttons");
		// Buttons after the third are ignored. A missing array gives a dialog with no buttons.
		for (int i = 0; buttons != null && i < Math.min(3, buttons.length()); i++) {
			JSONObject button = buttons.optJSONObject(i);
			// commands is static and is overwritten only for the buttons present, so unused slots
			// keep what an earlier notice put there.
			commands[i] = button.optString("command");
			DialogInterface.OnClickListener listener = listenerFor(i, commands[i]);
			if (i == 0) {
				builder.setPositiveButton(button.optString("text"), listener);
			} else if (i == 1) {
				builder.setNegativeButton(button.optString("text"), listener);
			} else {
				builder.setNeutralButton(button.optString("text"), listener);
			}
		}
		builder.show();
	}

	private DialogInterface.OnClickListener listenerFor(int position, String command) {
		if (command.startsWith("url:")) {
			return position == 0 ? new OpenUrlListener(this)
					: position == 1 ? new OpenUrlAltListener(this) : new OpenUrlByIdListener(this);
		} else if (command.startsWith("joinQQ:")) {
			return position == 0 ? new OpenQQChatListener(this)
					: position == 1 ? new OpenQQChatByIdListener(this) : new OpenQQChatByIdAltListener(this);
		} else if (command.startsWith("joinGroup:")) {
			return position == 0 ? new OpenQQCardGroupListener(this)
					: position == 1 ? new OpenQQCardAltListener(this) : new OpenQQCardGroupByIdListener(this);
		} else if (command.startsWith("copy:")) {
			// The text after the prefix is passed on whatever the button's position; for example,
			// "copy:abc" gives "abc".
			return new CopyTextListener(this, new String[] { command.substring("copy:".length()) });
		}
		// Any command without a known prefix, including an empty one, falls back to a
		// version-saving listener chosen by position.
		return position == 0 ? new SaveVersionListener(this)
				: position == 1 ? new SaveVersionByIdListener(this) : new SaveVersionRetryListener(this);
	}

	public static String getPrimaryCommand() {
		return commands[0];
	}

	public static String getSecondaryCommand() {
		return commands[1];
	}

	public static String getTertiaryCommand() {
		return commands[2];
	}

	public static SharedPreferences getPreferences() {
		return context.getSharedPreferences("online_dialog", Context.MODE_PRIVATE);
	}

	public static int getVersion() {
		return version;
	}
}
