/*
 * Holds a novel's sub-category name, title and link parsed from JSON. parse runs the two names
 * through a ZHConverter before storing them and keeps the link as read. parseList applies parse to
 * each element of a JSON array string.
 */
package com.alvetra.yellowbook.model;

import com.spreada.utils.chinese.ZHConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelInfo {
    private String subCategoryName;
    private String name;
    private String link;

    public NovelInfo() {

    }

    public NovelInfo(String subCategoryName, String name, String link) {
        this.subCategoryName = subCategoryName;
        this.name = name;
        this.link = link;
    }

    public static NovelInfo parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // An empty object or malformed text gives null instead of an entry.
            if (json.length() > 0) {
                // A converter is obtained with argument 1 for each parsed object, and missing keys
                // reach it as empty strings from optString.
                ZHConverter converter = ZHConverter.getInstance(1);
                String subCategoryName = converter.convert(json.optString("subCategoryName"));
                String name = converter.convert(json.optString("novelName"));
                String link = json.optString("novelLink");

                return new NovelInfo(subCategoryName, name, link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<NovelInfo> parseList(String jsonString) {
        ArrayList<NovelInfo> items = new ArrayList<>();
        try {
            JSONArray jsonItems = new JSONArray(jsonString);
            int itemSize = jsonItems == null ? 0 : jsonItems.length();

            // Each element is re-serialized and parsed on its own. Nulls are kept, and a
            // non-object element stops the loop with the entries before it kept.
            for (int i = 0; i < itemSize; i++) {
                NovelInfo item = parse(jsonItems.getJSONObject(i).toString());
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getSubCategoryName() {
        return this.subCategoryName;
    }

    public String getName() {
        return this.name;
    }

    public String getLink() {
        return this.link;
    }
}
