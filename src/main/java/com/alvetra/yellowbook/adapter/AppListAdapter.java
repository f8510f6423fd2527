/*
 * Binds AppInfo records to rows that show an icon, a name and a detail line. setItems supplies the
 * list that getCount, getItem and getView read by position. getView reuses recycled rows through a
 * holder kept in the view's tag. Icons load asynchronously through the Universal Image Loader
 * singleton, using shared display options and a listener that fades each image in the first time
 * it appears.
 */
package com.alvetra.yellowbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alvetra.yellowbook.R;
import com.alvetra.yellowbook.model.AppInfo;
import com.alvetra.yellowbook.image.ImageLoadListener;
import com.alvetra.yellowbook.image.ImageOptions;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied; until setItems is called it is null, and
     * getCount reports zero rows.
     */
    private ArrayList<AppInfo> items;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptions.defaultOptions();
    private ImageLoadingListener imageListener = new ImageLoadListener();
    private Context context;
    private LayoutInflater inflater;

    public AppListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<AppInfo> items) {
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
        // The row position doubles as the id, so an id follows the position rather than the item
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;
        // A null convertView means no row can be recycled, so a new one is inflated and its child
        // views are looked up once; later reuse reads them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_app, null);
            holder = new AppViewHolder();
            holder.icon = convertView.findViewById(R.id.app_ivIcon);
            holder.title = convertView.findViewById(R.id.app_tvTitle);
            holder.subtitle = convertView.findViewById(R.id.app_tvSubtitle);

            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        AppInfo item = items.get(position);

        holder.title.setText(item.getName() == null ? "" : item.getName());
        holder.subtitle.setText(item.getDetail());

        // displayImage needs the ImageLoader singleton to be initialized, so the default
        // configuration for this context is passed in before each load.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageLoader.displayImage(item.getImageUrl(), holder.icon, displayOptions, imageListener);

        return convertView;
    }

    class AppViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
