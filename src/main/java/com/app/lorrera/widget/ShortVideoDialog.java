/*
 * Bottom sheet offering two video sources, recording a new video or picking a local one. The
 * chosen action goes to an optional VideoSourceListener, and the sheet then closes. A tap on the
 * root view closes it without calling the listener.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.app.lorrera.R;

public class ShortVideoDialog extends BaseDialog implements View.OnClickListener
{

    /**
     * May stay null; each click checks it before calling, so the sheet still dismisses without
     * one.
     */
    private VideoSourceListener listener;

    public ShortVideoDialog(Context context)
    {
        super(context,R.style.Alert_Dialog);
        
    }

    public void setListener(VideoSourceListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_short_video_style);
        initViews();
    }

    private void initViews()
    {
        // Runs from onCreate after setContentView; dims behind at 0.7 and pins the sheet to the
        // bottom at full width.
        applyWindowStyleWithGravity(.7f, Gravity.BOTTOM);
        findViewById(R.id.rl_rootView).setOnClickListener(this);
        findViewById(R.id.tv_takeVideo).setOnClickListener(this);
        findViewById(R.id.tv_localVideo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_rootView:
                dismiss();
                break;
            case R.id.tv_takeVideo:
                if (listener != null)
                {
                    listener.onTakeVideo();
                }
                dismiss();
                break;
            case R.id.tv_localVideo:
                if (listener != null)
                {
                    listener.onSelectLocalVideo();
                }
                dismiss();
                break;
        }
    }

    /**
     * Callback for the two choices; each method runs before the dialog is dismissed.
     */
    public interface VideoSourceListener
    {
        void onTakeVideo();

        void onSelectLocalVideo();
    }
}
