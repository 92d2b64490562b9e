/*
 * A ConfirmDialog2 with both buttons, whose message is built as HTML with the job count and the
 * join phrase coloured and the job names in parentheses; VipDialogListener adds nothing to
 * ConfirmListener.
 */
package com.lorrera.recruit.widget;

import android.content.Context;

import com.lorrera.recruit.utils.CommonUtils;

/**
 * Member upsell: some of the company's jobs are not displayed because it is not a paying member.
 * "开通付费会员" calls onConfirm, "取消" onCancel.
 */
public class VipDialog extends ConfirmDialog2 {

    public interface VipDialogListener extends ConfirmListener {
    }

    public VipDialog(Context context, int jobCount, String jobNames) {
        super(context, CommonUtils.fromHtml("您有<font color=#ff5105>" + jobCount + "</font>个职位（" + jobNames
                + "）因不是付费会员未能展示，<font color=#ff5105>开通付费会员</font>立即展示"), 2);
        setButtonText("开通付费会员", "取消");
    }
}
