/*
 * Reads an asset of the running application into one UTF-8 string, opening it through the context
 * that ContextUtils returns.
 */
package com.alvenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

	// Reads a whole asset of the running application as UTF-8 text
	public static String readAssetsString(String path) {
		try (InputStream in = ContextUtils.getContext().getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked IllegalStateException, so callers
			// need no try block.
			throw new IllegalStateException(e);
		}
	}
}
