/*
 * Lists shielded industries by calling name, each row with a refuse button. A tap hands the item's
 * id, its row position and its name to an OnRefuseListener that the caller registers, and the
 * caller decides what refusing does. setItems replaces the list or clears it, then redraws every
 * row.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShieldIndustryAdapter extends BaseRecyclerViewAdapter {
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    private OnRefuseListener listener;

    public ShieldIndustryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty list replaces the reference. A null or empty list clears the current list in
     * place.
     */
    public void setItems(List<JSONObject> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    protected BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        // Uses the plain default holder, so each bind looks up its two views again with
        // findViewById.
        return new BaseRecyclerViewAdapter.DefaultViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_shield_company, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(BaseRecyclerViewAdapter.DefaultViewHolder vh, int position, int dataPosition) {
        TextView companyNameView = vh.itemView.findViewById(R.id.tv_companyName);
        ImageView refuseView = vh.itemView.findViewById(R.id.iv_refuseCompany);

        JSONObject item = items.get(dataPosition);
        String callingName = item.optString("calling_name");
        companyNameView.setText(callingName);
        // The listener is read when the tap happens, so one set after binding still gets the tap.
        // The position passed is the data position captured at bind time.
        refuseView.setOnClickListener(view -> {
            if (listener != null)
                listener.onRefuse(item.optString("id"), dataPosition, callingName);
        });
    }

    public void setListener(OnRefuseListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner to act on a refused row, given its id, data position and calling
     * name.
     */
    public interface OnRefuseListener {
        void onRefuse(String id, int position, String callingName);
    }
}
