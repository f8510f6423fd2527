package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's two-level OptionsPickerView (not served by any registry),
 * built from framework widgets: a dialog with a title, a confirm button, and a list for each
 * level. Choosing a first-level item shows its second level; confirm reports both choices.
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final ListView firstList;
    private final ListView secondList;
    private final int textSize;
    private final boolean restoreItem;
    private List<List<T>> secondItems;
    private int option1;
    private int option2;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, String title,
                             int textSize, int dividerColor, int option1, int option2,
                             boolean restoreItem) {
        this.textSize = textSize;
        this.restoreItem = restoreItem;
        this.option1 = option1;
        this.option2 = option2;

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        final Button confirm = new Button(context);
        confirm.setText("确定");
        LinearLayout bar = new LinearLayout(context);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);

        firstList = newList(context, dividerColor);
        secondList = newList(context, dividerColor);
        LinearLayout lists = new LinearLayout(context);
        lists.addView(firstList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        lists.addView(secondList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(lists);
        dialog = new Dialog(context);
        dialog.setContentView(root);

        firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionsPickerView.this.option1 = position;
                int size = secondItems.get(position).size();
                OptionsPickerView.this.option2 = OptionsPickerView.this.restoreItem
                        ? 0 : Math.min(OptionsPickerView.this.option2, size - 1);
                showSecondLevel();
            }
        });
        secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionsPickerView.this.option2 = position;
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionsSelect(OptionsPickerView.this.option1, OptionsPickerView.this.option2, 0, v);
            }
        });
    }

    private static ListView newList(Context context, int dividerColor) {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setDivider(new ColorDrawable(dividerColor));
        list.setDividerHeight(1);
        return list;
    }

    public void setPicker(List<T> firstItems, List<List<T>> secondItems) {
        this.secondItems = secondItems;
        firstList.setAdapter(newAdapter(firstItems));
        firstList.setItemChecked(option1, true);
        showSecondLevel();
    }

    private void showSecondLevel() {
        secondList.setAdapter(newAdapter(secondItems.get(option1)));
        secondList.setItemChecked(option2, true);
    }

    private ArrayAdapter<String> newAdapter(List<T> items) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        return new ArrayAdapter<String>(dialog.getContext(),
                android.R.layout.simple_list_item_single_choice, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                return row;
            }
        };
    }

    public void show() {
        dialog.show();
    }
}
