/*
 * CommonHintDialog with a rating prompt. Its confirm button opens the app market through
 * MarketUtils, and its cancel handler does nothing.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;

import com.lorrera.basic.device.MarketUtils;

/**
 * Asks for a rating; "去评分" opens the app's page in the app market.
 */
public class AppGradeDialog extends CommonHintDialog {

    public AppGradeDialog(Context context) {
        // The context must be an Activity, because it is cast for the base constructor.
        super((Activity) context, "喜欢我们的应用吗？去应用市场给个好评吧~", "去评分", "以后再说");
        setTitle("给个好评");
        setListener(new HintDialogListener() {
            @Override
            public void onConfirm() {
                MarketUtils.openStore();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
