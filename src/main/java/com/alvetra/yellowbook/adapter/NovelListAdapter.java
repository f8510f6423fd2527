/*
 * Binds NovelInfo records to two-line rows showing each novel's name and its sub-category name.
 * The list given to setItems drives the row count and the lookups by position. getView reuses
 * recycled rows through a holder kept in the view tag and fills it from the row's item.
 */
package com.alvetra.yellowbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.model.NovelInfo;

import java.util.ArrayList;

public class NovelListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; while it is null the adapter reports no rows.
     */
    private ArrayList<NovelInfo> items;
    private Context context;
    private LayoutInflater inflater;

    public NovelListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<NovelInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NovelViewHolder holder = null;
        // The row is inflated without a parent, and the text views found in it are cached on the
        // view so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_novel, null);
            holder = new NovelViewHolder();
            holder.title = convertView.findViewById(R.id.novel_tvTitle);
            holder.subtitle = convertView.findViewById(R.id.novel_tvSubtitle);

            convertView.setTag(holder);
        } else {
            holder = (NovelViewHolder)convertView.getTag();
        }

        NovelInfo item = items.get(position);

        // Both texts were already converted by NovelInfo.parse.
        holder.title.setText(item.getName());
        holder.subtitle.setText(item.getSubCategoryName());
        return convertView;
    }

    class NovelViewHolder {
        TextView title;
        TextView subtitle;
    }
}
