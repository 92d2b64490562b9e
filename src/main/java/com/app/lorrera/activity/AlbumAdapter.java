/*
 * Feeds a grid of album thumbnails from a list of JSON strings, each with a "url" field. The value
 * "add" marks an upload placeholder cell instead of a photo. setData swaps the list and the edit
 * flag, then refreshes the grid. getView parses each entry on demand and shows either the
 * placeholder background or a loaded image with an optional delete button. Each cell's image is
 * sized once, when its view is first inflated, to a square worked out from the screen width at
 * construction.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumAdapter extends BaseAdapter {
    private Activity activity;
    private int itemSize;
    /**
     * Never null, because setData ignores a null list, so getCount and getView can call size and
     * get without checks.
     */
    private List<String> items = new ArrayList<>();
    private boolean editable = false;

    public AlbumAdapter(Activity activity) {
        this.activity = activity;
        itemSize = calculateItemSize();
    }

    public void setData(List<String> items, boolean editable) {
        if (items != null) this.items = items;
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the grid at six cells: with 8 entries only the first 6 are shown, and with 5
        // entries all 5 are.
        return items.size() >= 7 ? 6 : items.size();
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
        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_album, null);
            holder.image = view.findViewById(R.id.iv_album);
            holder.deleteButton = view.findViewById(R.id.iv_deleteButton);
            // Sizing happens only for freshly inflated views; recycled views keep the size they
            // got here.
            applySize(holder.image);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        try {
            JSONObject object = new JSONObject(items.get(position));
            String url = object.optString("url");
            // The url is stored on the image view's tag, so code holding the view can read which
            // entry the cell shows.
            holder.image.setTag(url);

            if (url.equals("add")) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.image.setVisibility(editable || getCount() == 7 ? View.GONE : View.VISIBLE);
                holder.image.setBackgroundResource(R.drawable.shangchuantupian_bg);
                view.setBackground(null);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setBackgroundResource(R.mipmap.morenzhaopian);
                holder.deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance().loadImageInternal(activity, url, holder.image, R.mipmap.morenzhaopian, null, true, true);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        return view;
    }

    private void applySize(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;

        imageView.setLayoutParams(layoutParams);
    }

    private int calculateItemSize() {
        // Three equal columns after 44dp of the width is reserved; e.g. on a 1080px-wide screen
        // where dip2px(44) gives 132, each side is (1080 - 132) / 3 = 316px.
        return (CommonUtils.getDisplayMetrics(activity).widthPixels - CommonUtils.dip2px(44.0F)) / 3;
    }

    class ViewHolder {
        private ImageView image;
        private ImageView deleteButton;
    }
}
