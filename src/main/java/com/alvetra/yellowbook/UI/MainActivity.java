/*
 * Shows a pull-to-refresh grid of novels, first from the server's index listing and then from
 * whichever subcategory the user picks in a two-level picker. Network replies arrive in callbacks
 * that fill the shared novels list and then post numbered messages to the handler, which updates
 * the adapter and views on the main thread. Categories load as a chain: the reply posts 1, the
 * handler builds the subcategory name lists and posts 2, and only then is the picker built. The
 * page, maxPage, showingIndex and categoryLink fields are shared: the loaders and their replies
 * set them, and the pull-up listener reads them to choose which page to fetch next.
 */
package com.alvetra.yellowbook.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.adapter.NovelListAdapter;
import com.alvetra.yellowbook.model.CategoryInfo;
import com.alvetra.yellowbook.model.NovelInfo;
import com.alvetra.yellowbook.config.AppConfig;
import com.alvetra.yellowbook.http.Callback;
import com.alvetra.yellowbook.http.HttpClient;
import com.alvetra.yellowbook.http.ResponseCallback;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvenix.function.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import mutil.OnlineDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.xiong.HtmlToastHelper;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private PullToRefreshGridView gridView;
    private NovelListAdapter gridAdapter;
    private OptionsPickerView categoryPicker;
    
    private ImageView categoryButton;
    private ImageView appListButton;
	private ImageView searchButton;
    private ImageView shareButton;

    private ProgressBar loadingBar;

    /**
     * Categories in server order; the picker's first column is built from this list, and a choice
     * indexes back into it.
     */
    private ArrayList<CategoryInfo> categories = new ArrayList<>();
    /**
     * Kept index-aligned with categories by buildSubcategoryNames, so the picker's two columns
     * match.
     */
    private ArrayList<ArrayList<String>> subcategoryNames = new ArrayList<>();
    private ArrayList<NovelInfo> novels = new ArrayList<>();

    /**
     * Current page, starting at 1; raised before a next-page request, lowered again on failure,
     * and read by reply parsing to choose append or replace.
     */
    private int page = 1;
    /**
     * Last page number from the server's pageMax; it is 0 until the first listing reply is parsed,
     * so a pull-up before then only closes the indicator.
     */
    private int maxPage;
    /**
     * Link of the selected subcategory, passed to loadNovels; empty until message 3 or a picker
     * choice sets it.
     */
    private String categoryLink = "";
    /**
     * Set by a picker choice so the next page-loaded message reattaches the adapter instead of
     * only notifying it of changes.
     */
    private boolean replaceAdapter = false;
    /**
     * Starts true and is cleared by loadNovels; being private, nothing outside this class sets it
     * back, so once a subcategory loads, pull-ups page through subcategories only.
     */
    private boolean showingIndex = true;
    /**
     * Back presses counted inside the two-second window kept by onKeyDown.
     */
    private int backPressCount = 0;
    /**
     * One toast is kept and reused, so repeated presses change its text rather than stacking new
     * toasts.
     */
    private Toast toast;
    /**
     * Counts novel page requests; a reply to any but the latest one is dropped.
     */
    private volatile int requestCount = 0;

    // 1: categories loaded, 2: names built, 3: load first subcategory, 4/5: novel page loaded,
    // 6: novel page failed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    buildSubcategoryNames();
                    break;
                case 2:
                    showCategoryPicker();
                    break;
                // Chooses the first subcategory of the first category; an empty category list or
                // subcategory list makes the get calls throw.
                case 3: {
                    categoryLink = categories.get(0).getSubCategories().get(0).getLink();
                    page = 1;
                    loadNovels(categoryLink, page);
                    break;
                }
                // The reply callback has already changed novels; handing the list to the adapter
                // and then reattaching or notifying makes the grid show it, and onRefreshComplete
                // ends the pull indicator.
                case 4:
                    gridAdapter.setItems(novels);
                    if (replaceAdapter) {
                        gridView.setAdapter(gridAdapter);
                        replaceAdapter = false;
                    } else {
                        gridAdapter.notifyDataSetChanged();
                    }
                    gridView.onRefreshComplete();
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    break;
                // Same steps as message 4, posted by a loadIndex reply.
                case 5:
                    gridAdapter.setItems(novels);
                    if (replaceAdapter) {
                        gridView.setAdapter(gridAdapter);
                        replaceAdapter = false;
                    } else {
                        gridAdapter.notifyDataSetChanged();
                    }
                    gridView.onRefreshComplete();
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    // The failed page is taken back, so the next pull-up asks for it again.
                    if (page > 1) {
                        --page;
                    }
                    gridView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HtmlToastHelper.xiong(this);
		OnlineDialog.run(this, "https://share.weiyun.com/SHARE_ID");
        ToastUtils.show();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadingBar = findViewById(R.id.loading_prog);
        // The bar stays visible until the first listing message hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // Both requests start here, and each reply posts its own message; the handler's messages
        // run on the main thread after onCreate returns, so the views built by initViews exist by
        // then.
        loadCategories();
        initViews();
        // page is 1 here, so the index reply replaces the list rather than appending.
        loadIndex(page);
        new FlurryAgent.Builder().withLogEnabled(true).build(this, "API_KEY");

    }

    private void initViews() {
        categoryButton = findViewById(R.id.category_btn);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is only built after the categories arrive; a tap before that does
                // nothing.
                if (categoryPicker != null) {
                    categoryPicker.show();
                }
            }
        });


        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        appListButton = findViewById(R.id.applist_btn);
        // The app-list button appears only when the config flag equals "1"; any other value hides
        // it.
        if (AppConfig.appListFlag.equals("1")) {
            appListButton.setVisibility(View.VISIBLE);
            appListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), AppListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            appListButton.setVisibility(View.GONE);
        }

        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "给你一本【小黄书】。下载地址:" + AppConfig.downloadUrl);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "share"));
            }
        });

        gridAdapter = new NovelListAdapter(getApplicationContext());
        gridView = findViewById(R.id.grid_view);

        gridView.setOnItemClickListener(this);
        gridView.setAdapter(gridAdapter);
        // Only pulling from the end is enabled, so the pull-up callback is the one gestures
        // trigger.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                page = 1;
                loadNovels(categoryLink, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // Example: with maxPage 3 and page 2, a pull-up raises page to 3 and requests it;
                // at page 3 it only closes the indicator. Raising page before the call makes the
                // reply append.
                if (page < maxPage) {
                    if (showingIndex) {
                        ++page;
                        loadIndex(page);
                    } else {
                        ++page;
                        loadNovels(categoryLink, page);
                    }
                } else {
                    gridView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The grid position indexes the adapter's items directly; DetailActivity receives the
        // novel's name and link as extras.
        NovelInfo info = (NovelInfo) gridAdapter.getItem(position);
        AppConfig.detailFlag.equals("0");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DetailActivity.class);
        intent.putExtra("name", info.getName());
        intent.putExtra("link", info.getLink());
        startActivity(intent);

    }

    /**
     * Builds a one-button dialog whose button opens a fixed download address through an
     * ACTION_VIEW intent.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(":)");
        builder.setMessage("下载并安装【最！");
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

    /**
     * Fetches the category tree; on success the parsed categories are appended and message 1
     * starts the chain that ends with the picker being built.
     */
    private void loadCategories() {
        String url = AppConfig.serverUrl + "/941novel.php?method=categories";
        HttpClient.getInstance().get(url, new ResponseCallback(new Callback() {
            @Override
            public void onSuccess(Object obj) {
                String response = (String) obj;
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null) {

                            ArrayList<CategoryInfo> categoryList = CategoryInfo.parseList(object.optJSONArray("categories").toString());
                            categories.addAll(categoryList);

                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                Message msg = handler.obtainMessage();
                // Code 0 matches no handler case, so after a failed category load the picker is
                // never built and the category button stays inert.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }));
    }

    /**
     * Requests one page of a subcategory; the caller must set the page field first, because the
     * reply reads that field rather than the argument.
     */
    private void loadNovels(String categoryLink, int page) {
        // Clearing this makes later pull-ups page through the subcategory instead of the index.
        showingIndex = false;
        loadingBar.setVisibility(View.VISIBLE);
        // Taking a new request number makes any pending reply from an earlier loadNovels or
        // loadIndex call stale.
        final int request = ++requestCount;
        String url = AppConfig.serverUrl + "/941novel.php?method=novelList&categoryLink=" + categoryLink + "&page=" + String.valueOf(page);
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

                            // Each reply overwrites maxPage, so the limit follows whichever
                            // listing was loaded last.
                            maxPage = Integer.parseInt(object.optString("pageMax"));
                            JSONArray novelList = object.optJSONArray("novelList");
                            // A missing or null "novelList" counts as an empty page.
                            ArrayList<NovelInfo> pageList = NovelInfo.parseList(novelList == null ? "[]" : novelList.toString());
                            // Reads the activity's page field, not the parameter; a reply to an
                            // older request was dropped above, so the two agree.
                            if (MainActivity.this.page > 1) {
                                novels.addAll(pageList);
                            } else {
                                novels.clear();
                                novels.addAll(pageList);
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                // Failures of superseded requests are dropped, so an old failure cannot lower page
                // while a newer request is pending.
                if (request == requestCount) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    /**
     * Same flow as loadNovels but for the index listing, posting message 5; it leaves showingIndex
     * as it is, so it does not switch pull-ups back to the index.
     */
    private void loadIndex(int page) {
        String url = AppConfig.serverUrl + "/941novel.php?method=index&page=" + String.valueOf(page);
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

                            maxPage = Integer.parseInt(object.optString("pageMax"));
                            JSONArray novelList = object.optJSONArray("novelList");
                            ArrayList<NovelInfo> pageList = NovelInfo.parseList(novelList == null ? "[]" : novelList.toString());
                            // Example: after the pull-up raises page to 2, the new items are added
                            // after the first page's; at page 1 the list is replaced.
                            if (MainActivity.this.page > 1) {
                                novels.addAll(pageList);
                            } else {
                                novels.clear();
                                novels.addAll(pageList);
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (request == requestCount) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    /**
     * Runs from message 1 on the main thread; names are collected in subcategory order, so
     * subcategoryNames.get(i).get(j) names categories.get(i).getSubCategories().get(j). Message 2
     * then builds the picker.
     */
    private void buildSubcategoryNames() {
        for (int i = 0; i < categories.size(); ++i) {
            ArrayList<String> subs = new ArrayList<>();
            for (int j = 0; j < categories.get(i).getSubCategories().size(); ++j) {
                subs.add(categories.get(i).getSubCategories().get(j).getName());
            }
            subcategoryNames.add(subs);
        }

        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * A choice maps both column indices back into categories to get the link, sets replaceAdapter
     * so the grid is reattached, and loads page 1 of that subcategory.
     */
    private void showCategoryPicker() {
        categoryPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                replaceAdapter = true;
                page = 1;
                categoryLink = categories.get(option1).getSubCategories().get(option2).getLink();
                loadNovels(categoryLink, page);
            }
        }).setTitleText("类别选择").setContentTextSize(18).setDividerColor(Color.LTGRAY).setSelectOptions(0, 0).isRestoreItem(true).isCenterLabel(false).build();

        categoryPicker.setPicker(categories, subcategoryNames);
    }

    /**
     * True when any installed package name occurs as a substring of the argument, so "a.b,c.d"
     * matches an installed "c.d" and also an installed "a".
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default back handling does not run and the activity
        // closes only through finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within two seconds closes the activity
            switch (backPressCount++) {
                case 0:
                    if (toast == null) {
                        toast = Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(R.string.exit_msg);
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // The reset is posted to the main thread, where the presses are counted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressCount = 0;
                        }
                    }, 2000);
                    break;
                // Example: a press at 0 s shows the toast and schedules the reset for 2 s; a press
                // at 1 s finds 1 and finishes; a press at 3 s finds 0 again and only shows the
                // toast.
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
