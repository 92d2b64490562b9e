/*
 * Shows a list of ImageItem entries as images in a RecyclerView. Each image is loaded with Glide
 * from imagePrefix plus the item's image name and drawn through RoundTransform with cornerRadius.
 * The setters for prefix, width and radius only store values that later binds read.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.database.ImageItem;
import com.app.lorrera.utils.RoundTransform;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ImageItem> images;
    private String imagePrefix;
    /**
     * -1 keeps the layout width; only positive values override it.
     */
    private int forcedWidth = -1;
    /**
     * Passed to RoundTransform on every bind; 0 by default.
     */
    private float cornerRadius = 0.f;

    class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public ImageListAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public ImageHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_per_image, parent, false);
        return new ImageHolder(itemView);
    }

    /**
     * When forcedWidth is positive, the image view's width is set to it before loading; otherwise
     * the layout width is left as is.
     */
    public void bindImageHolder(final ImageHolder holder, final int position) {
        if (forcedWidth > 0) {
            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
            lp.width = forcedWidth;
            holder.imageView.setLayoutParams(lp);
        }
        // The prefix is joined as plain text, so an unset prefix puts "null" in front of the name.
        com.bumptech.glide.RequestBuilder<Drawable> rv = com.bumptech.glide.Glide.with(context)
                .load(imagePrefix + images.get(position).getImageName())
                .transform(new RoundTransform(context, cornerRadius));
        rv.into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return images == null ? 0 : images.size();
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    public void setForcedWidth(int forcedWidth) {
        this.forcedWidth = forcedWidth;
    }

    /**
     * Both RecyclerView overrides delegate to the typed helpers, casting to ImageHolder because
     * this adapter creates only that holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((ImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
