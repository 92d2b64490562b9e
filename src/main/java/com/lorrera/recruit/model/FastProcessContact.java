/*
 * An immutable set of four strings passed between screens as a Parcelable. createFromParcel reads
 * the strings back by position, so writeToParcel must keep the order account, status, job id,
 * message id.
 */
package com.lorrera.recruit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 快速处理中待回复的打招呼联系人，从消息页传给 FastProcessingAutoChatActivity
 */
public class FastProcessContact implements Parcelable {
    private final String accountId;
    private final String status;
    private final String jobId;
    private final String messageId;

    /**
     * @param status    到岗状态文字
     * @param jobId     沟通职位的 job_id
     * @param messageId 对方最后一条消息的 uuid
     */
    public FastProcessContact(String accountId, String status, String jobId, String messageId) {
        this.accountId = accountId;
        this.status = status;
        this.jobId = jobId;
        this.messageId = messageId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getStatus() {
        return status;
    }

    public String getJobId() {
        return jobId;
    }

    /** 回复对方打招呼的消息 */
    public IMMessage getMessage() {
        // Each call builds a new message with fixed text to the account. Nothing is kept here, so
        // sending it is up to the caller.
        return MessageBuilder.createTextMessage(accountId, SessionTypeEnum.P2P, "您好，已收到您的招呼，方便聊聊吗？");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(status);
        dest.writeString(jobId);
        // The constructor reads the values back in this order.
        dest.writeString(messageId);
    }

    public static final Creator<FastProcessContact> CREATOR = new Creator<FastProcessContact>() {
        @Override
        public FastProcessContact createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads line up with the four
            // writes above.
            return new FastProcessContact(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public FastProcessContact[] newArray(int size) {
            // Part of the Parcelable contract; callers use it to size arrays.
            return new FastProcessContact[size];
        }
    };
}
