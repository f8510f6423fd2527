/*
 * Opens a link taken from OnlineDialog's secondary command when a button is clicked. The "url:"
 * marker is removed, the remainder is parsed as a URI, and that URI is passed to an ACTION_VIEW
 * activity.
 */
package app.dialog.click;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import mutil.OnlineDialog;

public final class OpenUrlAltListener implements DialogInterface.OnClickListener {

	final OnlineDialog dialog;

	public OpenUrlAltListener(OnlineDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		try {
			Uri uri = Uri.parse(OnlineDialog.getSecondaryCommand()
					.replace("url:", ""));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			OnlineDialog.context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(OnlineDialog.context, e.toString(), Toast.LENGTH_LONG)
					.show();
		}

	}
}
