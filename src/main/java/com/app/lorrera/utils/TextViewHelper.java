/*
 * Sets a TextView's text and hides the view entirely while that text is empty.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewHelper {

    /**
     * 如果为空就隐藏
     */
    public static void setTextOrHide(TextView textView, CharSequence content) {
        textView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden, so it is cleared as well.
        textView.setText(content);
    }

}
