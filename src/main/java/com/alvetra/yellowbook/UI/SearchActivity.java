/*
 * Searches novels by keyword and shows the results in a pull-to-refresh grid, one page per
 * request. The search button resets page, clears the list and flags a new search; searchNovels
 * sends the keyword and page, and its reply fills the shared novels list and posts message 1 or 2
 * to the handler, which refreshes the grid or reports an error. Paging follows the server's
 * pageFlag: a pull-up asks for the next page only while the last reply said "next".
 */
package com.alvetra.yellowbook.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.adapter.NovelListAdapter;
import com.alvetra.yellowbook.model.NovelInfo;
import com.alvetra.yellowbook.config.AppConfig;
import com.alvetra.yellowbook.http.Callback;
import com.alvetra.yellowbook.http.HttpClient;
import com.alvetra.yellowbook.http.ResponseCallback;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import com.spreada.utils.chinese.ZHConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SearchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private EditText keywordInput;
	private InputMethodManager inputMethodManager;
	private TextView searchButton;

	private ImageView backButton;

	private PullToRefreshGridView gridView;
	private NovelListAdapter gridAdapter;

	private ProgressBar loadingBar;

	private ArrayList<NovelInfo> novels = new ArrayList<>();

	/**
	 * pageFlag from the last reply; null before any search, so a pull-up then only closes the
	 * indicator.
	 */
	private String nextPageFlag;
	private int page = 1;
	/**
	 * Set by the search button so the next results message reattaches the adapter instead of only
	 * notifying it.
	 */
	private boolean newSearch = false;
	/**
	 * Counts search requests; a reply to any but the latest one is dropped.
	 */
	private volatile int requestCount = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1 means results are in novels; 2 means the request failed.
			case 1:
				gridAdapter.setItems(novels);
				if (newSearch) {
					gridView.setAdapter(gridAdapter);
					newSearch = false;
				} else {
					gridAdapter.notifyDataSetChanged();
				}
				gridView.onRefreshComplete();
				if (loadingBar.getVisibility() == View.VISIBLE) {
					loadingBar.setVisibility(View.GONE);
				}
				break;
			case 2:
				// The failed page is taken back, so the next pull-up asks for it again.
				if (page > 1) {
					--page;
				}
				gridView.onRefreshComplete();
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(SearchActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initViews();
		new FlurryAgent.Builder().withLogEnabled(true).build(this, "API_KEY");
	}

	/**
	 * Same substring match as in MainActivity: true when any installed package name occurs inside
	 * the argument.
	 */
	private boolean containsInstalledPackage(Context context, String packageName) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageName.contains(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		loadingBar = findViewById(R.id.loading_prog);

		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchButton = findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingBar.setVisibility(View.VISIBLE);
				// Focus is dropped and the keyboard hidden when searching; tapping the field below
				// restores focus and forces the keyboard up.
				keywordInput.setFocusable(false);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
				}
				page = 1;
				newSearch = true;
				// The list is cleared at once so old results are gone, though a page-1 reply also
				// clears it.
				novels.clear();
				searchNovels();
			}
		});

		keywordInput = findViewById(R.id.keyword_input);
		keywordInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keywordInput.setFocusable(true);
				keywordInput.setFocusableInTouchMode(true);
				keywordInput.requestFocus();
				keywordInput.findFocus();

				inputMethodManager.showSoftInput(keywordInput, InputMethodManager.SHOW_FORCED);
			}
		});

		gridAdapter = new NovelListAdapter(getApplicationContext());
		gridView = findViewById(R.id.grid_view);

		gridView.setAdapter(gridAdapter);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
				// Only the exact value "next" allows another page; the page is raised before the
				// call so the reply appends.
				if ("next".equals(nextPageFlag)) {
					++page;
					searchNovels();
				} else {
					gridView.onRefreshComplete();
				}
			}
		});
	}

	private void searchNovels() {
		ZHConverter converter = ZHConverter.getInstance(0);
		// The keyword is converted to traditional script, the script of the server's names, before
		// it is placed in the query string.
		String keyword = converter.convert(keywordInput.getText().toString());

		String url = AppConfig.serverUrl + "/941novel.php?method=search&keyword="
				+ keyword + "&page=" + String.valueOf(page);
		// A new number makes any earlier search's pending reply stale, so after quick repeated
		// searches only the last one's results are shown.
		final int request = ++requestCount;
		HttpClient.getInstance().get(url, new ResponseCallback(new Callback() {
			@Override
			public void onSuccess(Object obj) {
				String response = (String) obj;
				if (request != requestCount) {
					return;
				}
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						if (object != null) {

							// optString gives an empty string when pageFlag is missing, which
							// stops further paging.
							nextPageFlag = object.optString("pageFlag");
							JSONArray novelList = object.optJSONArray("novelList");

							// A missing or null "novelList", as for no results, counts as an empty page.
							ArrayList<NovelInfo> pageList = NovelInfo.parseList(novelList == null ? "[]" : novelList.toString());
							// The activity's page field decides append versus replace; a reply to an
							// older request was dropped above.
							if (SearchActivity.this.page > 1) {
								novels.addAll(pageList);
							} else {
								novels.clear();
								novels.addAll(pageList);
							}
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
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
				// Failures of superseded searches are dropped, so they cannot lower page or show
				// an error for a newer search.
				if (request == requestCount) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes the adapter's items; DetailActivity receives the novel's name
		// and link as extras.
		NovelInfo info = (NovelInfo) gridAdapter.getItem(position);

		AppConfig.detailFlag.equals("0");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DetailActivity.class);
		intent.putExtra("name", info.getName());
		intent.putExtra("link", info.getLink());
		startActivity(intent);
	}
	/**
	 * One-button dialog whose button opens a fixed download address through an ACTION_VIEW intent.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
		builder.setTitle(":)");
		builder.setMessage("下载并安装【好物商城】APP后，即可永久免费使用【小黄书】！");
		builder.setPositiveButton("去下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				i.setAction("android.intent.action.VIEW");
				Uri url = Uri.parse("http://download.example/index.php?r=index/down&app_id=APP_ID?t=1526471719");
				i.setData(url);
				startActivity(i);
			}
		});
		builder.show();
	}
}
