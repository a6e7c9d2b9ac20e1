/*
 * Lets the reader ask which chapters carry ads and fetch a native ad for a chapter's start or end.
 */
package com.welvodor.breader.bookview.view.ad;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

// 广告获取接口
public interface AdProvider {
    boolean isAdChapter(int chapterNum);

    BaseNativeAd loadAd(boolean atChapterEnd);

    boolean hasAdFor(int chapterNum, boolean atChapterEnd);
}
