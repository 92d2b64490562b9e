/*
 * Binds poster URLs to ImageViews built in code, one per card, loading each through ImageLoader
 * with a default picture. Card width is read from the parent's measured width when a holder is
 * created, so the RecyclerView has to be measured by then. Margins are set again on every bind
 * because a recycled holder can move between end and middle positions.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Poster cards for a horizontal list paged by CardScaleHelper: each card is the list width less
 * 60dp (CardScaleHelper's page width), and the end cards get a 30dp outer margin so they can be
 * centred.
 */
public class CardImageAdapter extends RecyclerView.Adapter<CardImageAdapter.CardHolder> {
    private Activity activity;
    private List<String> urls;

    public CardImageAdapter(Activity activity, List<String> urls) {
        this.activity = activity;
        // Only the constructor turns null into an empty list; setData stores whatever it is given.
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    public void setData(List<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example: if dip2px(60) is 120px, a 360px-wide list makes 240px-wide cards that fill the
        // list's height.
        image.setLayoutParams(new RecyclerView.LayoutParams(parent.getMeasuredWidth() - CommonUtils.dip2px(60),
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new CardHolder(image);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.image.getLayoutParams();
        int margin = CommonUtils.dip2px(30);
        // Example: with three cards, position 0 gets only a left margin, 2 only a right margin and
        // 1 neither; a single card gets both.
        params.leftMargin = position == 0 ? margin : 0;
        params.rightMargin = position == getItemCount() - 1 ? margin : 0;
        holder.image.setLayoutParams(params);
        // ImageLoader shows enp_default_img_ as the fallback picture.
        ImageLoader.getInstance().loadImage(activity, urls.get(position), holder.image, R.mipmap.enp_default_img_);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        CardHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
