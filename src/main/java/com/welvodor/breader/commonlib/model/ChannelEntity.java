/*
 * Carries a channel between Android components as a Parcelable. writeToParcel writes the four
 * fields, the Parcel constructor reads them back in the same order, and CREATOR uses that
 * constructor to rebuild instances and arrays.
 */
package com.welvodor.breader.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bookstore channel (tab): its id, title, whether it opens first, and the ranking classify
 * its ranking block links to.
 */
public class ChannelEntity implements Parcelable {
    public String channelId;
    public String title;
    public boolean isDefault;
    public String classifyId;

    public ChannelEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected ChannelEntity(Parcel in) {
        channelId = in.readString();
        title = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, because writeToParcel writes
        // it with writeByte.
        isDefault = in.readByte() != 0;
        classifyId = in.readString();
    }

    public String getId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(title);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(classifyId);
    }

    public static final Creator<ChannelEntity> CREATOR = new Creator<ChannelEntity>() {
        @Override
        public ChannelEntity createFromParcel(Parcel in) {
            return new ChannelEntity(in);
        }

        @Override
        public ChannelEntity[] newArray(int size) {
            return new ChannelEntity[size];
        }
    };
}
