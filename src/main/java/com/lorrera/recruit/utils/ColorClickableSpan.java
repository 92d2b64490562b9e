/*
 * A ClickableSpan that paints its text in one fixed color without underline and forwards clicks to
 * a listener, plus a static helper that appends a clickable segment to a TextView's text and
 * reports the clicked text.
 */
package com.lorrera.recruit.utils;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.message.App;

/**
 * 可链接处的颜色
 */
public class ColorClickableSpan extends ClickableSpan {

    /**
     * Holds a resolved color value, not a resource id; applyClickableSpan resolves it with
     * ContextCompat.getColor before constructing the span.
     */
    private int color;
    private OnSpanClickListener listener;

    public ColorClickableSpan(int colorRes) {
        this.color = colorRes;
    }

    @Override
    public void onClick(View widget) {
        //触发监听器方法
        if (listener != null) {
            listener.onSpanClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        //设置颜色和下划线
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public void setListener(OnSpanClickListener listener) {
        this.listener = listener;
    }

    public interface OnSpanClickListener {
        void onSpanClick();
    }

    /**
     * 拼接文字，并将 show 部分设为可点击的颜色
     */
    public static void applyClickableSpan(TextView textView, String content, String show, String showName, OnLinkClickListener clickListener) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        spannableStringBuilder.append(show);
        spannableStringBuilder.append(showName);
        // This is the first occurrence of show in the joined text, so if content already contains
        // show, the span covers that earlier copy. For example, content "Read ", show "Terms" and
        // showName "." give a span from 5 to 10.
        int stPos = spannableStringBuilder.toString().indexOf(show);
        ColorClickableSpan spanAgreementTel = new ColorClickableSpan(ContextCompat.getColor(App.getContext(), R.color.enp_base_color));
        spanAgreementTel.setListener(() -> {
            if (clickListener != null) {
                clickListener.onLinkClick(show);
            }
        });
        spannableStringBuilder.setSpan(spanAgreementTel, stPos, stPos + show.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route touches to the span's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }
}
