/*
 * Copies a string to the system clipboard when a dialog button is clicked. It reaches the
 * clipboard through the static OnlineDialog.context, not through the DialogInterface passed to
 * onClick.
 */
package app.dialog.click;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import mutil.OnlineDialog;

public final class CopyTextListener implements DialogInterface.OnClickListener {

	final OnlineDialog dialog;

	final String[] texts;

	public CopyTextListener(OnlineDialog dialog,
			String[] texts) {
		this.dialog = dialog;
		this.texts = texts;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ClipboardManager clip = (ClipboardManager) OnlineDialog.context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first array element is copied. Neither a null nor an empty array is guarded
		// here.
		clip.setText(texts[0]);
	}
}
