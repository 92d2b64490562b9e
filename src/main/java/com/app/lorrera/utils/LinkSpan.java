/*
 * Builds clickable, coloured text for TextViews. LinkSpan is a ClickableSpan that paints its range
 * in one colour, optionally underlined, and forwards taps to a SpanClickListener. The static
 * helpers join plain text, link text and trailing text in a SpannableStringBuilder. They attach
 * LinkSpans whose lambdas report the tapped text to a LinkClickListener, then install
 * LinkMovementMethod so taps reach the spans. Other helpers cut text to a line limit behind a
 * clickable "..." suffix, or swap a placeholder substring for an ImageSpan.
 */
package com.app.lorrera.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.callback.AppContext;

import java.util.List;

public class LinkSpan extends ClickableSpan {

    private static final String TAG = "cb";
    /**
     * Off unless the two-argument constructor asks for it, so single-argument links show colour
     * only.
     */
    private boolean underlined = false;
    /**
     * A resolved colour int, not a resource id; callers pass the result of ContextCompat.getColor.
     */
    private int linkColor;

    private SpanClickListener clickListener;

    public LinkSpan(int linkColor, boolean underlined) {
        this.linkColor = linkColor;
        this.underlined = underlined;
    }

    public LinkSpan(int linkColor) {
        this(linkColor, false);
    }

    @Override
    public void onClick(View view) {
        // If no listener was set, a tap does nothing.
        if (null != clickListener) {
            clickListener.onTap();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link colour and underline with this span's own settings.
        ds.setColor(linkColor);
        ds.setUnderlineText(underlined);
    }

    public void setClickListener(SpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface SpanClickListener {
        void onTap();
    }

    public interface LinkClickListener {
        void onItemClick(String text);
    }

    /**
     * Links are joined by a full-width comma, e.g. normalText "See ", links ["A", "B"] and endStr
     * "." give "See A，B.".
     */
    public static void setTextWithLinks(TextView textView, String normalText, List<String> linkList, String endStr, LinkClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(normalText);
        for (int i = 0; i < linkList.size(); i++) {
            if (i == 0) {
                ssb.append(linkList.get(i));
            } else {
                ssb.append("，").append(linkList.get(i));
            }
        }
        ssb.append(endStr);
        String text2 = ssb.toString();

        for (final String link : linkList) {
            // The search begins after normalText, so a link string that also appears in normalText
            // is not matched there. In the example above, "A" spans 4–5 and "B" is found at 6,
            // past the comma.
            int start = text2.indexOf(link, normalText.length());
            int end = start + link.length();
            // Every link here uses the base_color resource; use setTextWithLinkColor for another
            // colour.
            LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(AppContext.getContext(), R.color.base_color));
            linkSpan.setClickListener(() -> {
                if (listener != null) {
                    listener.onItemClick(link);
                }
            });
            // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join the link, while
            // text inserted at its end stays outside it.
            ssb.setSpan(linkSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView does not send touches to ClickableSpans, so the
        // links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }


    public static void setTextWithLink(TextView textView, String normalText, final String firstLink, String endString, LinkClickListener listener) {
        // Same as setTextWithLinkColor, fixed to the base_color resource.
        setTextWithLinkColor(textView, normalText, firstLink, endString, R.color.base_color, listener);
    }

    /**
     * 处理带一个可点击项的ui
     */

    public static void setTextWithLinkColor(TextView textView, String normalText, final String firstLink, String endString, int color, LinkClickListener listener) {
        // Here color is a colour resource id, resolved below. Text is normalText + firstLink +
        // endString, and only firstLink is clickable; e.g. "Agree to " (9 chars) + "Terms" gives
        // span 9–14.
        SpannableStringBuilder ssb = new SpannableStringBuilder(normalText);
        ssb.append(firstLink);
        ssb.append(endString);
        // TextUtils.isEmpty also treats null as empty, giving start 0.
        int start = TextUtils.isEmpty(normalText) ? 0 : normalText.length();
        int end = start + firstLink.length();
        LinkSpan span = new LinkSpan(ContextCompat.getColor(AppContext.getContext(), color));
        span.setClickListener(() -> {
            if (listener != null) {
                listener.onItemClick(firstLink);
            }
        });
        ssb.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }


    /**
     * 处理文字省略号的ui
     *
     * @param maxLines 最大可显示行数
     */

    public static void setEllipsizedText(TextView textView, CharSequence text, int maxLines, final String endString, int color, LinkClickListener listener) {
        // Ellipsizes only when the text runs past maxLines.
        setEllipsizedTextForced(textView, text, maxLines, endString, color, false, listener);
    }


    /**
     * Needs a TextView that is already laid out. It keeps text up to the point where "..." +
     * endString fits on line maxLines, and only endString is clickable. When forced, the suffix is
     * added even if the text fits.
     */
    public static void setEllipsizedTextForced(TextView textView, CharSequence text, int maxLines, final String endString, int color, boolean isForceEllipsized, LinkClickListener listener) {
        // A null view or empty text leaves the view unchanged.
        if (textView == null || TextUtils.isEmpty(text)) return;

        // With no suffix to show, the text is set as-is and nothing is cut.
        if (TextUtils.isEmpty(endString)) {
            textView.setText(text);
            return;
        }

        // Compound padding includes compound drawables, so this is the width really left for
        // glyphs.
        int textViewWidth = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        Layout layout = textView.getLayout();
        // Without a layout, such as before the first measure pass, no line data exists, so the
        // text is only set and not ellipsized.
        if (layout == null) {
            textView.setText(text);
            return;
        }

        // Line offsets must come from a layout of this exact text, so it is set first when the
        // view shows something else.
        if (!layout.getText().equals(text)) {
            textView.setText(text);
            layout = textView.getLayout();
        }

        // The text already fits. In forced mode the suffix is placed on the real last line
        // instead.
        if (layout.getLineCount() <= maxLines) {
            if (!isForceEllipsized) return;
            else maxLines = layout.getLineCount();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Zero-based index of the last line that is kept.
        int lineIndex = maxLines - 1;

        int lineStart = layout.getLineStart(lineIndex);
        int lineEnd = layout.getLineEnd(lineIndex);

        TextPaint paint = textView.getPaint();
        String dots = "...";
        float endStrWidth = paint.measureText(dots + endString);
        int lastCharIndex = paint.breakText(text, lineStart, lineEnd, false, endStrWidth, null);
        lastCharIndex = lineEnd - lastCharIndex;

        float w = (float) (textViewWidth - endStrWidth);
        // Walks forward from the rough cut. The right edge of character i-1 is its x position from
        // getPrimaryHorizontal plus its own width. While that edge is still left of the space
        // remaining before the suffix, the candidate end moves to i+1.
        for (int i = lastCharIndex; i < text.length(); i++) {
            float w2 = paint.measureText(text.subSequence(i - 1, i).toString());
            w2 = w2 + layout.getPrimaryHorizontal(i - 1);
            if (w2 < w) {
                lastCharIndex = i + 1;
            } else {
                break;
            }
        }

        // If characters up to index 45 fit and 46 does not, the loop stops at i=47 with
        // lastCharIndex 47. Subtracting one gives 46, so subSequence keeps indices 0–45.
        lastCharIndex = lastCharIndex - 1;
        ssb.append(text.subSequence(0, lastCharIndex));
        ssb.append(dots + endString);


        LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(AppContext.getContext(), color));
        linkSpan.setClickListener(() -> {
            if (listener != null) {
                // The listener receives the dots together with endString, not endString alone.
                listener.onItemClick(dots + endString);
            }
        });


        // The span covers only endString, so the dots are not clickable; e.g. endString "more"
        // covers the last 4 characters.
        ssb.setSpan(linkSpan, ssb.length() - endString.length(), ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }


    /**
     * 带图片位置
     */

    public static void appendImagePlaceholder(final TextView textView, String content, final int imgRes) {
        // The placeholder follows a space and is replaced by the image, aligned to the text
        // baseline.
        String placeholder = "&#;";
        StringBuilder sb = new StringBuilder(content);
        sb.append(" ").append(placeholder);
        setImageSpanWithMargin(textView, sb.toString(), placeholder, imgRes, ImageSpan.ALIGN_BASELINE);
    }


    public static void setImageSpanWithMargin(final TextView textView, String text, String imgPlaceholder, int iconRes, int verticalAlignment) {
        // 5dp is converted to pixels and used as the left offset of the drawable bounds.
        setImageSpanSized(textView, text, imgPlaceholder, iconRes, CommonUtils.dip2px(5.0F), verticalAlignment);
    }

    public static void setImageSpanSized(TextView textView, String text, String imgPlaceholder, final int drawableRes, int start, int verticalAlignment) {
        // Width and height of -1 tell setImageSpan to use the drawable's intrinsic size.
        setImageSpan(textView, text, imgPlaceholder, drawableRes, -1, -1, start, verticalAlignment);
    }


    public static void setImageSpan(TextView textView, String text, String imgPlaceholder, final int drawableRes, int width, int height, int start, int verticalAlignment) {
        // Only the first occurrence of the placeholder is replaced.
        int index = text.indexOf(imgPlaceholder);
        if (index < 0) {
            // Without the placeholder the text is shown plain, with no image.
            Log.w(TAG, "没有找到占位符");
            textView.setText(text);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), drawableRes);
        // If the drawable cannot be loaded, the placeholder characters stay visible as text.
        if (drawable != null) {
            // ImageSpan reserves width up to the bounds' right edge, so a non-zero left value acts
            // as a gap before the image.
            drawable.setBounds(start, 0, start + (width == -1 ? drawable.getIntrinsicWidth() : width), height == -1 ? drawable.getIntrinsicHeight() : height);
            ssb.setSpan(new ImageSpan(drawable, verticalAlignment), index, index + imgPlaceholder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
    }
}
