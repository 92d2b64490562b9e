/*
 * One-button hint dialog whose message puts the position, the queue, the time and an optional
 * reminder on separate lines.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Video-interview application accepted: the position, the queue number, how many are ahead,
 * the interview time and the company's reminder.
 */
public class InterviewRemindDialog extends CommonHintDialog {

    public InterviewRemindDialog(Activity activity, String station, String number, String preCount, String interviewTime, String remindWord) {
        // Example: number "12" and preCount "3" give the line 排队号：12，前面还有3人; an empty remindWord
        // adds no final line.
        super(activity, "申请职位：" + station
                + "\n排队号：" + number + "，前面还有" + preCount + "人"
                + "\n面试时间：" + interviewTime
                + (TextUtils.isEmpty(remindWord) ? "" : "\n" + remindWord), "知道了");
        setTitle("视频面试申请成功");
    }
}
