/*
 * Shows a long toast whose text is built from HTML font tags, so a colour is applied to the
 * message.
 */
package www.xiong;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class HtmlToastHelper {

		public static void xiong(Context context) {
			String text = "某某破解,示例工作室,感谢🌹";
			String second = "";
			String third = "";
			String fourth = "";
			String first = "<font color='#FB0E00'>" + text + "</font>";
			// second, third and fourth are empty, so these three font elements add no visible
			// text. Only the red first segment shows.
			String secondHtml = "<font color='#'>" + second + "</font>";
			String thirdHtml = "<font color='#'>" + third + "</font>";
			String fourthHtml = "<font color='#'>" + fourth + "</font>";
			String html = first + secondHtml + thirdHtml + fourthHtml;
			// Html.fromHtml converts the font tags into styled spans, which Toast renders as
			// coloured text.
			Toast.makeText(context, Html.fromHtml(html), Toast.LENGTH_LONG)
					.show();
		}

}
