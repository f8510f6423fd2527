/*
 * Holds one app entry read from JSON: its name, image URL, link and detail text. parseList turns a
 * JSON array string into entries by passing each element's text to parse, which maps the softName,
 * softImg, softLink and softDetail keys onto the fields.
 */
package com.alvetra.yellowbook.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private String name;
    private String imageUrl;
    private String link;
    private String detail;

    public AppInfo() {

    }

    public AppInfo(String name, String imageUrl, String link, String detail) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.link = link;
        this.detail = detail;
    }

    public static AppInfo parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // An empty object yields null rather than an entry. Missing keys become empty strings
            // through optString, and text that is not a JSON object is caught and also yields
            // null.
            if (json.length() > 0) {
                String name = json.optString("softName");
                String imageUrl = json.optString("softImg");
                String link = json.optString("softLink");
                String detail = json.optString("softDetail");

                return new AppInfo(name, imageUrl, link, detail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<AppInfo> parseList(String jsonString) {
        ArrayList<AppInfo> items = new ArrayList<>();
        try {
            JSONArray jsonItems = new JSONArray(jsonString);
            int itemSize = jsonItems == null ? 0 : jsonItems.length();

            // Elements are added as parse returns them, nulls included. A non-object element
            // throws and ends the loop, keeping the entries before it; for example "[{...}, {},
            // 5]" gives one entry followed by null.
            for (int i = 0; i < itemSize; i++) {
                AppInfo item = parse(jsonItems.getJSONObject(i).toString());
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getDetail() {
        return this.detail;
    }
}
