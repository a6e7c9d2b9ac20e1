/*
 * Receives the purchase panel's actions: buy, buy with ad, VIP purchase and free reading.
 */
package com.welvodor.breader.commonlib.chapterbuy;

public interface BuyChapterListener {
    public void onBuyChapter(int chapterNum, String chapterId, boolean isGotoAuto);
    public void onBuyChapterWithAd(int chapterNum, String chapterId, boolean isGotoAuto);
    public void onVipBuy(int chapterNum);
    public void onReadFree();
}
