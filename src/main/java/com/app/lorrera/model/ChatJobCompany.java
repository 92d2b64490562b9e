/*
 * Carries a chat partner's HR account, and the job and company the chat is about, between screens
 * as a Parcelable; every field is a string that may be null.
 */
package com.app.lorrera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The HR a chat is with, and the job and company the chat is about.
 */
public class ChatJobCompany implements Parcelable {
    public String accountId;
    public String name;
    public String headPhoto;
    /** The job's name, as the chat's HR account shows it. */
    public String accountStation;
    public String jobId;
    public String jobFlag;
    public String companyId;
    public String companyName;

    public ChatJobCompany() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering or adding a
     * field in one method but not the other shifts every value after it.
     */
    protected ChatJobCompany(Parcel in) {
        accountId = in.readString();
        name = in.readString();
        headPhoto = in.readString();
        accountStation = in.readString();
        jobId = in.readString();
        jobFlag = in.readString();
        companyId = in.readString();
        companyName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(name);
        dest.writeString(headPhoto);
        dest.writeString(accountStation);
        dest.writeString(jobId);
        dest.writeString(jobFlag);
        dest.writeString(companyId);
        dest.writeString(companyName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    /**
     * The platform uses this to rebuild instances from a Parcel; newArray only allocates an empty
     * array.
     */
    public static final Creator<ChatJobCompany> CREATOR = new Creator<ChatJobCompany>() {
        @Override
        public ChatJobCompany createFromParcel(Parcel in) {
            return new ChatJobCompany(in);
        }

        @Override
        public ChatJobCompany[] newArray(int size) {
            return new ChatJobCompany[size];
        }
    };
}
