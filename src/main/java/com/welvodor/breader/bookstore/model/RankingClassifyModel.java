/*
 * Parsed by RankingClassifyRequester; each classify is a tab, and its rankings travel to that tab
 * as Parcelable SubClassify items.
 */
package com.welvodor.breader.bookstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking tabs: each classify with its rankings.
 */
public class RankingClassifyModel {
    public List<Classify> classifyList = new ArrayList<>();

    public static class Classify {
        public String classifyId;
        public String classifyName;
        /**
         * Declared as ArrayList rather than List because Bundle.putParcelableArrayList takes an
         * ArrayList.
         */
        public ArrayList<SubClassify> rankingList = new ArrayList<>();
    }

    /** One ranking; Parcelable because the tab's fragment gets its rankings as arguments. */
    public static class SubClassify implements Parcelable {
        public String rankingId;
        public String rankingName;

        /**
         * Declaring the Parcel constructor removes the implicit no-arg constructor, so this one
         * keeps plain construction possible.
         */
        public SubClassify() {
        }

        /**
         * Reads in the same order writeToParcel writes, rankingId and then rankingName; changing
         * one order without the other swaps the two values.
         */
        protected SubClassify(Parcel in) {
            rankingId = in.readString();
            rankingName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(rankingId);
            dest.writeString(rankingName);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        public static final Creator<SubClassify> CREATOR = new Creator<SubClassify>() {
            @Override
            public SubClassify createFromParcel(Parcel in) {
                return new SubClassify(in);
            }

            @Override
            public SubClassify[] newArray(int size) {
                return new SubClassify[size];
            }
        };
    }
}
