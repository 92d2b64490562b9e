/*
 * A text view that marks each literal occurrence of a search word with a background color span or,
 * when highlightBackground is false, with a foreground color span. The three-argument constructor
 * reads the two colors and the mode from styled attributes, while the one-argument constructor
 * keeps the values from the field initializers. setHighlightText is the entry point and passes the
 * spans built by buildHighlightSpans to the base setText.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.app.lorrera.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class HighlightTextView extends AppCompatTextView {
    // 是否以背景色方式进行高亮（否则使用前置字体颜色）
    private boolean highlightBackground = true;
    // 高亮背景色
    private int backgroundColor = getResources().getColor(R.color.color_e3f1ff);
    // 高亮前置字体颜色
    private int foregroundColor = getResources().getColor(R.color.base_color);
    // 当前上下文
    private Context context;

    public HighlightTextView(Context context) {
        super(context);
        this.context = context;
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Indices 0, 1 and 2 of the styleable array fill the background color, the foreground
        // color and the mode, with the same resource colors and true as fallbacks.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView);
        foregroundColor = a.getColor(1, ContextCompat.getColor(context, R.color.base_color));
        backgroundColor = a.getColor(0, ContextCompat.getColor(context, R.color.color_e3f1ff));
        highlightBackground = a.getBoolean(2, true);
        a.recycle();
    }

    /**
     * 使用此方法设置文本高亮
     *
     * @param content 整条显示内容
     * @param query   搜索相关词
     */
    public void setHighlightText(CharSequence content, String query) {
        // Empty content or an empty query sets the content unchanged, so no pattern is ever built
        // from an empty query.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(query)) {
            super.setText(content, BufferType.NORMAL);
        } else {
            super.setText(buildHighlightSpans(content, query), BufferType.NORMAL);
        }
    }

    /**
     * 构造高亮显示
     *
     * @param content 整条显示内容
     * @param query   搜索相关词
     */
    private SpannableString buildHighlightSpans(CharSequence content, String query) {
        SpannableString currentSpan = new SpannableString(content);
        try {
            // Quoting makes the query match literally, so "a.b" matches only "a.b" and not "axb".
            // Matches do not overlap: "aa" in "aaaa" yields spans at 0-2 and 2-4.
            Pattern pattern = Pattern.compile(Pattern.quote(query));
            Spannable spannable = new SpannableString(content);
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                if (highlightBackground) {
                    // Exclusive-exclusive spans do not grow when text is inserted at their edges.
                    currentSpan.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    currentSpan.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return currentSpan;
    }
}
