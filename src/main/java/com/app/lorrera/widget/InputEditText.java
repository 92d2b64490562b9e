/*
 * An edit text that, after a paste, runs its whole text through TextHighlighter with half the text
 * size and moves the cursor to the end. It also reports its height to a listener on every layout
 * pass. halfTextSize is recomputed whenever the text size changes, so the paste step uses the
 * current size.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.util.AttributeSet;

import com.app.lorrera.utils.CommonUtils;

public class InputEditText extends AppCompatEditText {
    // 监听者
    private OnHeightChangeListener listener = null;
    // 文字大小半值
    private int halfTextSize = CommonUtils.dip2px(15) / 2;

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        halfTextSize = CommonUtils.pxToDp(getTextSize()) / 2;
    }

    public void setInputEditTextListener(OnHeightChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        halfTextSize = CommonUtils.pxToDp(getTextSize()) / 2;
    }

    /**
     * 粘贴后重新格式化文本
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // super performs the paste first; the full text is then replaced with the highlighted
        // result, and super's consumed flag is returned.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                SpannableString string = TextHighlighter.getInstance().highlight(getContext(), getText().toString(), halfTextSize);
                this.setText(string);
                this.setSelection(string.length());
                break;
        }
        return consumed;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The height is reported on every layout, including when it has not changed.
        int height = bottom - top;
        if (null != listener) listener.onHeightChanged(height);
    }

    /**
     * 显示框监听者,当高度改变时
     */
    public interface OnHeightChangeListener {
        void onHeightChanged(int height);
    }
}
