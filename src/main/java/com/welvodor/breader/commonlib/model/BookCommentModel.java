/*
 * A comment record with public fields that can be passed through an Android Parcel. writeToParcel
 * and the Parcel constructor move the seven fields in one fixed order.
 */
package com.welvodor.breader.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookCommentModel implements Parcelable {

    public String commentId;
    public String name;
    public String headUrl;
    public float grade;
    public String content;
    public long time;
    public int replyNum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor exactly, since
        // Parcel values are read back by position.
        dest.writeString(commentId);
        dest.writeString(name);
        dest.writeString(headUrl);
        dest.writeFloat(grade);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(replyNum);
    }

    public BookCommentModel() {
    }

    /**
     * Mirrors writeToParcel field by field; reordering either side shifts every later value onto
     * the wrong field.
     */
    protected BookCommentModel(Parcel in) {
        this.commentId = in.readString();
        this.name = in.readString();
        this.headUrl = in.readString();
        this.grade = in.readFloat();
        this.content = in.readString();
        this.time = in.readLong();
        this.replyNum = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays when unparceling.
     */
    public static final Creator<BookCommentModel> CREATOR = new Creator<BookCommentModel>() {
        @Override
        public BookCommentModel createFromParcel(Parcel source) {
            return new BookCommentModel(source);
        }

        @Override
        public BookCommentModel[] newArray(int size) {
            return new BookCommentModel[size];
        }
    };
}
