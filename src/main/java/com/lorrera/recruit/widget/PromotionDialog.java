/*
 * Presents three position actions (promotion, top placement and engagement) and reports the tapped
 * one to a listener before closing. A tap on the root area outside them closes the dialog without
 * a callback.
 */
package com.lorrera.recruit.widget;

import com.app.lorrera.widget.BaseDialog;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;

/**
 * 职位置顶或者职位推广的选择弹框
 *
 */
public class PromotionDialog extends BaseDialog implements View.OnClickListener {


    private Activity activity;

    private OnPromotionClickListener listener;

    public PromotionDialog(Activity activity) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_position_promotion);

        bindViews();
    }

    private void bindViews() {
        // Window styling comes from BaseDialog and is applied after setContentView, with 0.7 as
        // its argument.
        applyWindowStyle(0.7f);

        findViewById(R.id.ll_promotion).setOnClickListener(this);
        findViewById(R.id.ll_positionTop).setOnClickListener(this);
        findViewById(R.id.ll_positionEngage).setOnClickListener(this);
        // The root view acts as a backdrop: clicking it dismisses without notifying the listener.
        findViewById(R.id.rl_dialogRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnPromotionClickListener(OnPromotionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ll_promotion) {
            if (listener != null) {
                listener.onPromotion();
            }
        } else if (id == R.id.ll_positionTop) {
            if (listener != null) {
                listener.onTop();
            }
        } else if (id == R.id.ll_positionEngage) {
            if (listener != null) {
                listener.onEngage();
            }
        }
        // Dismiss runs after every click that reaches here, even when no listener is set.
        dismiss();
    }

    /**
     * There is one method per action, and at most one is called per click.
     */
    public interface OnPromotionClickListener {
        void onPromotion();
        void onTop();
        void onEngage();
    }
}
