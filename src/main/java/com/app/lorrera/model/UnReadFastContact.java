/*
 * A snapshot of an unread recent chat for the fast-processing screen. It joins values copied from
 * an IM RecentContact with optional server details and travels between screens as a Parcelable.
 */
package com.app.lorrera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * An unread chat handed to the fast-processing screen: the contact and what the server told
 * about it.
 */
public class UnReadFastContact implements Parcelable {

    public String contactId;
    public String content;
    public long time;
    public int unreadCount;
    public String contactName;
    public String jobFlag;
    public String jobName;
    public String companyNames;
    public String hrStation;

    /**
     * Copies the contact's id, last message, time and unread count when the object is built, so
     * later changes to the contact do not show here.
     */
    public UnReadFastContact(RecentContact contact, ChatContactRelative relative) {
        contactId = contact.getContactId();
        content = contact.getContent();
        time = contact.getTime();
        unreadCount = contact.getUnreadCount();
        // When there are no server details, the five descriptive fields stay null.
        if (relative != null) {
            contactName = relative.getContactName();
            jobFlag = relative.getJobId();
            jobName = relative.getJobName();
            companyNames = relative.getCompanyNames();
            hrStation = relative.getHrStation();
        }
    }

    /**
     * The order must match writeToParcel exactly: two strings, a long, an int, then five strings;
     * any mismatch misreads everything after it.
     */
    protected UnReadFastContact(Parcel in) {
        contactId = in.readString();
        content = in.readString();
        time = in.readLong();
        unreadCount = in.readInt();
        contactName = in.readString();
        jobFlag = in.readString();
        jobName = in.readString();
        companyNames = in.readString();
        hrStation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(unreadCount);
        dest.writeString(contactName);
        dest.writeString(jobFlag);
        dest.writeString(jobName);
        dest.writeString(companyNames);
        dest.writeString(hrStation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform rebuild the object through the Parcel constructor.
     */
    public static final Creator<UnReadFastContact> CREATOR = new Creator<UnReadFastContact>() {
        @Override
        public UnReadFastContact createFromParcel(Parcel in) {
            return new UnReadFastContact(in);
        }

        @Override
        public UnReadFastContact[] newArray(int size) {
            return new UnReadFastContact[size];
        }
    };
}
