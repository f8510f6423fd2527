/*
 * Holds a sub-category's name, sort value and link read from JSON. CategoryInfo.parse passes its
 * subCategories text to parseList, which runs parse on each array element. The sort value is
 * stored, but only name and link have getters.
 */
package com.alvetra.yellowbook.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryInfo {
    private String name;
    private String sort;
    private String link;

    public SubCategoryInfo() {

    }

    public SubCategoryInfo(String name, String sort, String link) {
        this.name = name;
        this.sort = sort;
        this.link = link;
    }

    public static SubCategoryInfo parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            // An empty object or malformed text gives null, and absent keys become empty strings.
            if (json.length() > 0) {
                String name = json.optString("subCategoryName");
                String sort = json.optString("subCategorySort");
                String link = json.optString("subCategoryLink");

                return new SubCategoryInfo(name, sort, link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<SubCategoryInfo> parseList(String jsonString) {
        ArrayList<SubCategoryInfo> items = new ArrayList<>();
        try {
            // Empty or non-array text, such as the empty string CategoryInfo passes when
            // subCategories is absent, throws here and is caught, leaving an empty list.
            JSONArray jsonItems = new JSONArray(jsonString);
            int itemSize = jsonItems == null ? 0 : jsonItems.length();

            for (int i = 0; i < itemSize; i++) {
                SubCategoryInfo item = parse(jsonItems.getJSONObject(i).toString());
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

    public String getLink() {
        return link;
    }
}
