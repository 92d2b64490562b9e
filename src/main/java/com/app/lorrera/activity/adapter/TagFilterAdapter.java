/*
 * Shows label and value pairs as single-choice tags, where tapping the chosen tag clears the
 * choice. Each row is a new TextView whose tag holds its value. The choice is kept in
 * selectedValue, reported to the listener on every tap and redrawn through notifyDataSetChanged.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class TagFilterAdapter extends BaseAdapter
{
    private Activity activity;
    private String[] labels = {}, values = {};
    private String selectedValue;
    private OnSelectListener listener;

    public TagFilterAdapter(Activity activity, OnSelectListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Parallel arrays: values must be at least as long as labels, since getCount uses
     * labels.length and getView indexes both arrays.
     */
    public void setItems(String[] labels, String[] values)
    {
        this.labels = labels;
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.labels.length;
    }

    @Override
    public Object getItem(int position)
    {
        return this.labels[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so every call builds a fresh TextView and each redraw after a
        // tap rebuilds all rows.
        final TextView textView = new TextView(activity);
        textView.setTextSize(13);
        textView.setText(this.labels[position]);
        textView.setTag(this.values[position]);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.color_666666));
        // selectedValue starts null, so no tag shows the selected icon until one is tapped.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                CommonUtils.getViewTag(textView).equals(selectedValue) ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(8);

        // Positions 1, 3, 5 and so on get an extra 5dp of left padding.
        if (position % 2 != 0)
        {
            textView.setPadding(CommonUtils.dip2px(5), 0, 0, 0);
        }

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String curValue = CommonUtils.getViewTag(textView);
                // Tapping the selected tag sets the choice to an empty string, which the listener
                // receives on deselect; tapping any other tag selects its value.
                if (curValue.equals(selectedValue))
                {
                    selectedValue = "";
                } else
                {
                    selectedValue = curValue;
                }

                if (listener != null)
                {
                    listener.onSelected(selectedValue);
                }

                notifyDataSetChanged();
            }
        });
        return textView;
    }

    public interface OnSelectListener
    {
        void onSelected(String selectedValue);
    }
}
