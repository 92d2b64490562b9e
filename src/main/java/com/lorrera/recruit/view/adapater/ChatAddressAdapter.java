/*
 * Shows address strings in the POI address row with its detail line hidden, and acts as a picker:
 * a tap puts the address in the result of the activity given to the constructor and finishes it.
 * setItems keeps the caller's list object, not a copy.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Company addresses to send in a chat. Tapping one returns it to the chat as the "address" extra.
 */
public class ChatAddressAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ChatAddressAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the list and refreshes the rows itself.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enp_item_poi_address, null);
            // Hidden only when a row is inflated; nothing shows it again, so recycled rows keep it
            // hidden.
            convertView.findViewById(R.id.tv_detail).setVisibility(View.GONE);
        }
        final String address = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(address);
        // The listener is set on every bind, so a recycled row returns the address it shows now,
        // not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("address", address);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
        return convertView;
    }
}
