/*
 * Shows one cell per remote user of a video interview, each built in code with a square camera
 * frame, a square screen frame and three buttons. Items are looked up and replaced by session id,
 * and binding moves each user's existing surface views into the cell's frames. The mirror buttons
 * flip the flags in the stored item and report the new state, and the info button reports which
 * view to describe, all through the optional listener.
 */
package com.app.lorrera.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.callback.VideoCallState;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote users of a video interview: each cell shows the user's camera view and screen view,
 * with buttons to mirror either one (1001 camera, 1002 screen) and to show its media info.
 * An item's audioEnabled holds the camera mirror state and videoEnabled the screen's.
 */
public class VideoInterviewUserAdapter extends BaseVideoInterviewUserAdapter<VideoInterviewUserAdapter.UserHolder> {

    /**
     * These ids are passed to the listener as the buttonId of each action.
     */
    private static final int CAMERA = 1001;
    private static final int SCREEN = 1002;

    /**
     * The display order; position n in the list is cell n.
     */
    private final List<VideoCallState> users = new ArrayList<>();
    /**
     * May be null; button taps then only flip the stored flags.
     */
    private UserActionListener listener;

    public void setUserActionListener(UserActionListener listener) {
        this.listener = listener;
    }

    /** The user's item, or a new one with that id that is not in the list yet. */
    public VideoCallState getUserItem(String sessionId) {
        for (VideoCallState user : users) {
            if (user.sessionId != null && user.sessionId.equals(sessionId)) return user;
        }
        VideoCallState user = new VideoCallState();
        user.sessionId = sessionId;
        return user;
    }

    /** Replaces the item with the same id, or adds it. */
    public void updateUserItem(VideoCallState item, boolean notify) {
        // A stored item with the same id is replaced in its slot, keeping its position; an id not
        // yet stored is appended at the end.
        int index = users.indexOf(getUserItem(item.sessionId));
        if (index >= 0) {
            users.set(index, item);
        } else {
            users.add(item);
        }
        // Callers can pass false to batch several updates and notify once.
        if (notify) notifyDataSetChanged();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder builds its whole layout in code, so no layout resource is inflated.
        return new UserHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        VideoCallState user = users.get(position);
        // The camera frame shows the user's localView and the screen frame the remoteView; a null
        // view leaves the frame empty.
        showSurface(holder.cameraFrame, user.localView);
        showSurface(holder.screenFrame, user.remoteView);
        // Flips the stored flag and reports the value after the flip, so the first tap reports
        // true when the flag started false.
        holder.cameraMirror.setOnClickListener(v -> {
            user.audioEnabled = !user.audioEnabled;
            if (listener != null) listener.onMirrorChanged(user.sessionId, CAMERA, user.audioEnabled);
        });
        holder.screenMirror.setOnClickListener(v -> {
            user.videoEnabled = !user.videoEnabled;
            if (listener != null) listener.onMirrorChanged(user.sessionId, SCREEN, user.videoEnabled);
        });
        holder.info.setOnClickListener(v -> {
            // Reports the camera when a localView exists, otherwise the screen.
            if (listener != null) listener.onShowMediaInfo(user.sessionId, user.localView != null ? CAMERA : SCREEN);
        });
    }

    /**
     * The frame is always cleared first. A View can have only one parent, and addView throws
     * IllegalStateException otherwise, so the surface is detached from any earlier cell before
     * being added to fill this frame.
     */
    private void showSurface(FrameLayout frame, View surface) {
        frame.removeAllViews();
        if (surface == null) return;
        if (surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        frame.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        FrameLayout cameraFrame, screenFrame;
        TextView cameraMirror, screenMirror, info;

        UserHolder(LinearLayout root) {
            super(root);
            root.setOrientation(LinearLayout.VERTICAL);
            // 120 dp in pixels: with density 3 this gives 360 px, so both frames are 360 px
            // squares.
            int size = (int) (120 * root.getResources().getDisplayMetrics().density);
            cameraFrame = new FrameLayout(root.getContext());
            screenFrame = new FrameLayout(root.getContext());
            root.addView(cameraFrame, new LinearLayout.LayoutParams(size, size));
            root.addView(screenFrame, new LinearLayout.LayoutParams(size, size));
            LinearLayout buttons = new LinearLayout(root.getContext());
            cameraMirror = button(buttons, "镜像");
            screenMirror = button(buttons, "屏幕镜像");
            info = button(buttons, "信息");
            root.addView(buttons);
        }

        /**
         * Width 0 with weight 1 gives each of the three buttons an equal share of the row.
         */
        private static TextView button(LinearLayout row, String text) {
            TextView button = new TextView(row.getContext());
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return button;
        }
    }

    public interface UserActionListener {
        /**
         * The first argument receives the user's sessionId.
         */
        void onMirrorChanged(String roomId, int buttonId, boolean enabled);

        void onShowMediaInfo(String roomId, int buttonId);
    }
}
