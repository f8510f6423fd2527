/*
 * Shows the app list fetched from the server's appList method, and opens a tapped entry's link
 * with an ACTION_VIEW intent. onCreate wires the views and then calls loadApps. The HTTP callback
 * parses the reply into the apps field and sends message 1 or 2 to the handler. The handler then
 * updates the adapter, or shows the error toast, on the thread that owns it.
 */
package com.alvetra.yellowbook.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.adapter.AppListAdapter;
import com.alvetra.yellowbook.config.AppConfig;
import com.alvetra.yellowbook.http.Callback;
import com.alvetra.yellowbook.http.HttpClient;
import com.alvetra.yellowbook.http.ResponseCallback;
import com.alvetra.yellowbook.model.AppInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the recommended apps from the server; a tap opens the app's link.
 */
@SuppressWarnings("deprecation")
public class AppListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private ImageView backButton;
	private ListView listView;
	private AppListAdapter listAdapter;
	private ProgressBar loadingBar;

	private ArrayList<AppInfo> apps = new ArrayList<>();

	/**
	 * Case 1 hands the collected apps to the adapter and hides the spinner. Case 2 only hides the
	 * spinner and shows load_error. Any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listAdapter.setItems(apps);
				listAdapter.notifyDataSetChanged();
				loadingBar.setVisibility(View.GONE);
				break;
			case 2:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(AppListActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applist);

		loadingBar = findViewById(R.id.loading_prog);
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listAdapter = new AppListAdapter(getApplicationContext());
		listView = findViewById(R.id.list_view);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		// Called last because the handler's case 1 writes into listAdapter, which must already
		// exist.
		loadApps();
	}

	private void loadApps() {
		String url = AppConfig.serverUrl + "/941novel.php?method=appList";
		HttpClient.getInstance().get(url, new ResponseCallback(new Callback() {
			@Override
			public void onSuccess(Object obj) {
				String response = (String) obj;
				// A null reply sends no message at all, so the spinner stays visible.
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						// The addAll step comes before message 1 is sent, so the handler always
						// sees the parsed entries.
						apps.addAll(AppInfo.parseList(object.optJSONArray("appList").toString()));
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's items, which case 1 set from apps. The link string is
		// parsed unchanged into the intent's data URI.
		AppInfo info = (AppInfo) listAdapter.getItem(position);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getLink()));
		startActivity(intent);
	}
}
