/*
 * A mutable record per chat account. setUserInfo and setStatus fill separate groups of fields, and
 * the repository sets lastMessage and read. Strings start as "" and read starts as true, so a
 * record built by only one kind of put returns these defaults for the rest.
 */
package com.lorrera.recruit.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

/**
 * 会话联系人的缓存信息：云信资料（名字、头像）、chat_person_status 返回的沟通职位和状态、最后一条发出的消息
 */
public class JobInfo {
    private String name = "";
    private String avatarUrl = "";
    private String category = "";
    private String jobFlag = "";
    private String jobName = "";
    private String companyName = "";
    private String status = "";
    private int type;
    private int markStatus;
    private boolean closed;
    private IMMessage lastMessage;
    private boolean read = true;

    public void setUserInfo(String name, String avatarUrl) {
        // Both values are stored as given and replace the "" defaults.
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    /**
     * One item of chat_person_status. Absent keys give "" and 0.
     */
    public void setStatus(JSONObject data) {
        // Every key is read with optString or optInt, so a partial item overwrites missing fields
        // with "" or 0 instead of keeping earlier values. Note the key-to-field mapping: job_id
        // goes to category, station to jobName, accession_time to status, chat_status to type and
        // is_communication to markStatus.
        category = data.optString("job_id");
        jobFlag = data.optString("job_flag");
        jobName = data.optString("station");
        companyName = data.optString("company_name");
        status = data.optString("accession_time");
        type = data.optInt("chat_status");
        markStatus = data.optInt("is_communication");
        // True only when is_close is 1; any other number, or a missing key, gives false.
        closed = data.optInt("is_close") == 1;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** 云信昵称 */
    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** 沟通职位的 job_id，消息页按它分类 */
    public String getCategory() {
        return category;
    }

    public String getJobFlag() {
        return jobFlag;
    }

    public String getJobName() {
        return jobName;
    }

    public String getCompanyName() {
        return companyName;
    }

    /** 求职者的到岗状态文字 */
    public String getStatus() {
        return status;
    }

    /** 意向状态：3 已邀面试，4 同意面试，5 已发 offer，6 拒绝，7 我发起，8 打招呼 */
    public int getType() {
        return type;
    }

    /** 1 沟通中 */
    public int getMarkStatus() {
        return markStatus;
    }

    /** 沟通职位已关闭 */
    public boolean isClosed() {
        return closed;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
