/*
 * Holds a category parsed from JSON: its name, tag, link, type and a nested list of
 * SubCategoryInfo. Its name is also the text of its row in a picker. parseList feeds each array
 * element to parse, which in turn hands the subCategories value to SubCategoryInfo.parseList.
 */
package com.alvetra.yellowbook.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo implements IPickerViewData {
    private String name;
    private String tag;
    private String link;
    private String type;
    private ArrayList<SubCategoryInfo> subCategories;

    public CategoryInfo() {

    }

    public CategoryInfo(String name, String tag, String link, String type,
                        ArrayList<SubCategoryInfo> subCategories) {
        this.name = name;
        this.tag = tag;
        this.link = link;
        this.type = type;
        this.subCategories = subCategories;
    }

    public static CategoryInfo parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            // An empty object gives null, and malformed input is caught and also gives null.
            if (json.length() > 0) {
                String name = json.optString("categoryName");
                String tag = json.optString("categoryTag");
                String link = json.optString("categoryLink");
                String type = json.optString("categoryType");
                // optString returns the array as JSON text, which SubCategoryInfo.parseList reads
                // back. When the key is absent it returns an empty string, which that parser
                // rejects and catches, so the field becomes an empty list rather than null.
                ArrayList<SubCategoryInfo> subCategories = SubCategoryInfo.parseList(json.optString("subCategories"));

                return new CategoryInfo(name, tag, link, type, subCategories);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<CategoryInfo> parseList(String jsonString) {
        ArrayList<CategoryInfo> items = new ArrayList<>();
        try {
            JSONArray jsonItems = new JSONArray(jsonString);
            int itemSize = jsonItems == null ? 0 : jsonItems.length();

            // Null results for empty objects are kept in the list. A non-object element ends
            // parsing, and the entries before it are kept.
            for (int i = 0; i < itemSize; i++) {
                CategoryInfo item = parse(jsonItems.getJSONObject(i).toString());
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    // Text shown for this category in the picker
    @Override
    public String getPickerViewText() {
        return name;
    }

    public ArrayList<SubCategoryInfo> getSubCategories() {
        return this.subCategories;
    }
}
