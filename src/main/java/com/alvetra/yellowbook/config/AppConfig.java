package com.alvetra.yellowbook.config;

import okhttp3.OkHttpClient;

/**
 * App-wide settings. serverUrl is where every screen sends its requests; the start and the tests
 * point it at the stand-in server on this machine.
 */
public class AppConfig {
    /**
     * Has no trailing slash, because every caller appends a path that starts with /. Tests
     * reassign it at run time.
     */
    public static String serverUrl = "http://localhost:8080";

    /**
     * One client for all requests, so connections and threads are shared.
     */
    public static OkHttpClient httpClient = new OkHttpClient();

    /**
     * "1" shows the app-list button on the main screen; any other value hides it.
     */
    public static String appListFlag = "1";

    public static String downloadUrl = "http://download.example/index.php?r=index/down&app_id=APP_ID";

    public static String detailFlag = "1";
}
