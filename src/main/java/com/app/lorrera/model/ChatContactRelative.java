/*
 * Mutable holder for what is known about one chat contact: display name and avatar, job and
 * company text, two integer flags, a read flag and the last message. ChatContactCache fills it one
 * part at a time, so any field may still hold its default until the matching update has run. Each
 * field is read and written only through its plain getter and setter.
 */
package com.app.lorrera.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 联系人相关信息
 */
public class ChatContactRelative {
    private String contactName;
    private String avatar;
    private String jobId;
    private String jobName;
    /**
     * Holds the is_communication value from the contact JSON, or 0 when that key is absent.
     */
    private int communicate;
    /**
     * Holds the chat_status value from the contact JSON, or 0 when that key is absent.
     */
    private int status;
    /**
     * Starts true, so a contact that has no message yet counts as read.
     */
    private boolean hasRead = true;
    /**
     * Holds the SDK message object itself; it is null until a message is recorded, or when null
     * was passed in.
     */
    private IMMessage lastMessage;
    /**
     * Set from the single company_name string in the contact JSON.
     */
    private String companyNames;
    /**
     * Set from the hr_station key; empty when that key is absent.
     */
    private String hrStation;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getCompanyNames() {
        return companyNames;
    }

    public void setCompanyNames(String companyNames) {
        this.companyNames = companyNames;
    }

    public int getCommunicate() {
        return communicate;
    }

    public void setCommunicate(int communicate) {
        this.communicate = communicate;
    }

    public String getHrStation() {
        return hrStation;
    }

    public void setHrStation(String hrStation) {
        this.hrStation = hrStation;
    }

    @Override
    public String toString() {
        // The last message appears through its own toString, so this output depends on the SDK
        // message type.
        return "ChatContactRelative{" +
                "contactName='" + contactName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", jobId='" + jobId + '\'' +
                ", jobName='" + jobName + '\'' +
                ", communicate=" + communicate +
                ", status=" + status +
                ", hasRead=" + hasRead +
                ", lastMessage=" + lastMessage +
                ", companyNames='" + companyNames + '\'' +
                ", hrStation='" + hrStation + '\'' +
                '}';
    }
}
