/*
 * Records OnlineDialog.getVersion() as a string under the "ver" preference on button click.
 * Exceptions are shown as a long toast.
 */
package app.dialog.click;

import android.content.DialogInterface;
import android.widget.Toast;

import mutil.OnlineDialog;

public final class SaveVersionListener implements DialogInterface.OnClickListener {

	final OnlineDialog dialog;

	public SaveVersionListener(OnlineDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		try {
			// The same "ver" key is written by the other save-version listeners, so whichever runs
			// last wins.
			OnlineDialog.getPreferences().edit()
					.putString("ver", String.valueOf(OnlineDialog.getVersion())).commit();
		} catch (Exception e) {
			Toast.makeText(OnlineDialog.context, e.toString(), Toast.LENGTH_LONG)
					.show();
		}
	}
}
