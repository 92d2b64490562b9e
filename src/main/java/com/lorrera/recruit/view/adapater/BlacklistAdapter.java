/*
 * Shows a swipeable list of blacklisted users from JSON objects, each row with an avatar, a user
 * name, a creation time and a swipe-revealed delete control. BaseSwipeAdapter inflates rows
 * through generateView, binds them through fillValues and uses getSwipeLayoutResourceId to locate
 * the swiping child. Swipe listeners on each row keep openSwipeLayout pointing at the row last
 * opened, and the delete confirmation reads it to close that row after the presenter is told to
 * remove the user. setItems swaps in a new list and refreshes the rows at once.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlacklistAdapter extends BaseSwipeAdapter {
    private Activity activity;
    private BlacklistPresenter callback;
    /**
     * Set by a row's onOpen and cleared by onClose, so it holds the row last reported open, or
     * null when that row has since closed.
     */
    private SwipeLayout openSwipeLayout = null;
    /**
     * Starts empty, so getCount returns 0 until setItems is called. After that it is the caller's
     * own list, not a copy.
     */
    private List<JSONObject> items = new ArrayList<>();

    public BlacklistAdapter(Activity activity, BlacklistPresenter callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same child id, and fillValues looks up its swipe layout through this
        // method as well.
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        // Inflated with a null parent, so the layout params on the row layout's root are not
        // resolved against the list.
        return LayoutInflater.from(activity).inflate(R.layout.enp_activity_chat_black_listview_item, null);
    }

    @Override
    public void fillValues(final int position, View view) {

        // Any exception while binding is printed and the row is left partly filled, so one bad
        // item does not break the whole list.
        try {
            JSONObject obj = items.get(position);
            ImageView ivHeader = (ImageView) view.findViewById(R.id.iv_header);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView tvDeleteBlack = (TextView) view.findViewById(R.id.tv_deleteBlack);
            //设置头像
            String photo = obj.optString("photo");
            // The URL is stored as the view's tag before loading, so the tag records which photo
            // this view is meant to show.
            if (!TextUtils.isEmpty(photo)) {
                ivHeader.setTag(photo);
                ImageLoader.getInstance().display(activity, photo, ivHeader, R.mipmap.enp_user_img_);
            }
            // An empty photo leaves the tag untouched, so a recycled view can still carry an
            // earlier row's URL. Example: a view bound first to "a.jpg" and then to a row with no
            // photo keeps tag "a.jpg", which does not equal "", so the placeholder is shown. When
            // the photo is non-empty the tag equals it and the loader's image is kept.
            if (ivHeader.getTag() == null) {
                ivHeader.setImageResource(R.mipmap.enp_user_img_);
            } else if (!ivHeader.getTag().toString().equals(photo)) {
                ivHeader.setImageResource(R.mipmap.enp_user_img_);
            }

            // optString returns an empty string for a missing key, so these are never null when
            // captured by the listeners below.
            final String rongId = obj.optString("rong_id");
            final String userName = obj.optString("user_name");

            tvName.setText(userName);
            tvTime.setText(obj.optString("create_time"));

            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            // Only onOpen and onClose act. Together they keep openSwipeLayout current.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    openSwipeLayout = layout;
                }

                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {
                    openSwipeLayout = null;
                }
            });

            tvDeleteBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The prompt embeds the user name captured at bind time.
                    ConfirmDialog2 dialog = new ConfirmDialog2(activity, "确定将" + userName + "从黑名单中移除?", 2);
                    dialog.show();
                    dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The presenter gets the rong_id and the position captured at bind
                            // time. A row still reported as open then is closed.
                            callback.removeFromBlacklist(rongId, position);
                            if (openSwipeLayout != null && openSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                                openSwipeLayout.close();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });

        } catch (Exception e) {
            // Binding errors are only printed; nothing is shown to the user.
            e.printStackTrace();
        }
    }


}
