/*
 * Builds a title-less dialog of fixed height with a heading, a web view that loads the given
 * agreement URL, and an agree button that dismisses it.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.widget.BaseDialog;

/**
 * Shows the user agreement page; the user closes it by agreeing.
 */
public class AgreementDialog extends BaseDialog {

    public AgreementDialog(Context context, String url) {
        super(context);
        // Must come before setContentView, because a dialog's window features can't be requested
        // once its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("用户协议");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        // -1 is MATCH_PARENT. The heading and button are 48 dp tall and the web view 360 dp, which
        // is 1080 px at density 3.
        root.addView(title, new LinearLayout.LayoutParams(-1, (int) (48 * density)));
        WebView webView = new WebView(context);
        // With an empty url the web view stays blank, but the dialog still shows and can be agreed
        // to.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        root.addView(webView, new LinearLayout.LayoutParams(-1, (int) (360 * density)));
        TextView agree = new TextView(context);
        agree.setText("我已阅读并同意");
        agree.setGravity(Gravity.CENTER);
        agree.setTextColor(Color.WHITE);
        agree.setBackgroundColor(Color.parseColor("#3F8CFF"));
        agree.setOnClickListener(v -> dismiss());
        root.addView(agree, new LinearLayout.LayoutParams(-1, (int) (48 * density)));
        setContentView(root);
        // Not cancelable, so the back key does nothing and the agree button's dismiss is the only
        // way to close it.
        setCancelable(false);
    }
}
