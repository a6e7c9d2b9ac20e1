/*
 * Holds the banner groups, each a name with its book cards. clone copies the group list, so
 * filtering the copy leaves the original list intact.
 */
package com.welvodor.breader.bookshelf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's header banner: groups of recommended books, each with its name.
 */
public class BannerRecommendModel {
    public List<RecommendListItem> recommendList = new ArrayList<>();

    public static class RecommendListItem {
        public String recommendName;
        public List<RecommendBannerInfo> bookInfoList = new ArrayList<>();
    }

    /** A copy with its own group list, so the banner can filter and pad it. */
    @Override
    public BannerRecommendModel clone() {
        BannerRecommendModel copy = new BannerRecommendModel();
        if (recommendList != null) {
            copy.recommendList.addAll(recommendList);
        }
        return copy;
    }
}
