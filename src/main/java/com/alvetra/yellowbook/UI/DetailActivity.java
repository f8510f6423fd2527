/*
 * Shows one novel. The title is set at once from the "name" extra, and the text is fetched from
 * the server's novelContent method using the "link" extra. The callback converts the reply's
 * novelContent with ZHConverter.getInstance(1), stores it in the content field and signals the
 * handler. The handler puts the text on screen, or hides the spinner and shows load_error.
 */
package com.alvetra.yellowbook.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.config.AppConfig;
import com.alvetra.yellowbook.http.Callback;
import com.alvetra.yellowbook.http.HttpClient;
import com.alvetra.yellowbook.http.ResponseCallback;
import com.spreada.utils.chinese.ZHConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one novel, named by the extras "name" and "link"; its content is fetched by link and shown
 * in simplified script.
 */
@SuppressWarnings("deprecation")
public class DetailActivity extends AppCompatActivity {
	private ImageView backButton;
	private TextView titleText;
	private TextView contentText;
	private ProgressBar loadingBar;

	private String content;

	/**
	 * Case 1 reads content, which the callback assigns before sending the message, so the text
	 * shown is the converted text of this reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				contentText.setText(content);
				loadingBar.setVisibility(View.GONE);
				break;
			case 2:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(DetailActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		loadingBar = findViewById(R.id.loading_prog);
		titleText = findViewById(R.id.detail_tvTitle);
		contentText = findViewById(R.id.detail_tvContent);
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText.setText(getIntent().getStringExtra("name"));
		loadContent(getIntent().getStringExtra("link"));
	}

	private void loadContent(String link) {
		// The link is appended without encoding. For example, link "fengshen" gives
		// "/941novel.php?method=novelContent&novelLink=fengshen" after the server URL.
		String url = AppConfig.serverUrl + "/941novel.php?method=novelContent&novelLink=" + link;
		HttpClient.getInstance().get(url, new ResponseCallback(new Callback() {
			@Override
			public void onSuccess(Object obj) {
				String response = (String) obj;
				// A null reply sends no message and leaves the spinner showing.
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						// optString gives an empty string when novelContent is absent, so such a
						// reply shows empty text and still hides the spinner.
						content = ZHConverter.getInstance(1).convert(object.optString("novelContent"));
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(Object obj) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}));
	}
}
