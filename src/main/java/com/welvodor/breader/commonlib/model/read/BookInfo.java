/*
 * One mutable object is shared by the server reply and the shelf. Gson fills the book and chapter
 * fields, and the reader and shelf update the position fields through setters and read them back.
 * Most fields are public and also have accessors, so both paths touch the same field. Because the
 * class is Serializable, every non-transient field, including the nested AccountInfo and
 * IncentiveVideoInfo, must be serializable too, or passing the book in an Intent fails.
 */
package com.welvodor.breader.commonlib.model.read;

import com.welvodor.breader.commonlib.model.AccountInfo;

import java.io.Serializable;

/**
 * A book as the server sends it (parsed with Gson, field names are the JSON keys) together with the
 * local reading state kept on the shelf (chapter, element offset, shelf time). Serializable so it
 * can travel in an Intent ("book_info").
 */
public class BookInfo implements Serializable {
    /**
     * Fixed at 1 so an older serialized copy still reads back after fields are added; removing a
     * field or changing its type can still break reading.
     */
    private static final long serialVersionUID = 1L;

    // ---- book description
    public String bookId;
    public String bookName;
    public String bookCoverUrl;
    public String author;
    public String intro;
    public String classify;
    public String popularity;
    public String retention;
    public String tag1;
    public String tag2;
    public String tag3;
    public String recommend;
    public String update;
    public String newestChapter;
    public String price;
    public int commentNum;
    public double grade;
    public int gradeNum;
    public long totalWords;
    public long updateTime;
    public long downloadTime;
    public boolean isLimitFree;
    /** store: when the limited free reading ends (ms), and the rights line of the detail page. */
    public long limitFreeEndTime;
    public String copyright;
    public boolean isSerial;
    public boolean isFree;
    public boolean isPay;
    public boolean isBuyBook;
    /**
     * An int rather than a boolean, so it keeps whatever number the server sends; nothing here
     * limits it to 0 and 1.
     */
    public int isLike;
    public int type;
    public int fileType;
    public int bookPrice;
    public String tip;
    public AccountInfo accountInfo;

    // ---- chapter the reader is at / is offered
    public int chapterNum;
    public String chapterId;
    public String chapterName;
    public String chapterUrl;
    public int chapterPrice;
    public int chapterTotalNum;
    public String timestamp;
    /** 0: not offered for VIP reading, 1: offered. */
    public int canVip;
    /** The current chapter carries ads. */
    public boolean isAd;
    public IncentiveVideoInfo incentiveVideoInfo;

    // ---- local shelf state
    public int elementNum;
    public int elementOffset;
    public String time;
    public String firstLine;
    public boolean recommendToBookshelf;
    /** Selection in the shelf's edit mode; never stored or sent. */
    public transient boolean isSelect;

    /**
     * Serializable with its own serialVersionUID, because the enclosing book serializes it along
     * with its other fields; status is kept as the server's int.
     */
    public static class IncentiveVideoInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int status;
        public String title;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** The intro as one run of text, with every CR and LF removed; "" when there is none. */
    public String getSingleLineIntro() {
        // The pattern removes each break character separately, so "a\r\nb" becomes "ab" and no
        // space takes the break's place.
        return intro == null ? "" : intro.replaceAll("\r|\n", "");
    }

    public boolean isSerial() {
        return isSerial;
    }

    public void setSerial(boolean serial) {
        isSerial = serial;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    /**
     * isPay has no setter; only Gson or a direct field write changes it.
     */
    public boolean isPay() {
        return isPay;
    }

    public boolean isBuyBook() {
        return isBuyBook;
    }

    public void setBuyBook(boolean buyBook) {
        isBuyBook = buyBook;
    }

    public int getType() {
        return type;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getBookPrice() {
        return bookPrice;
    }

    public String getTip() {
        return tip;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    /**
     * One field serves both the offered chapter and the reader's chapter, so whichever writes last
     * decides what it holds.
     */
    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public int getChapterPrice() {
        return chapterPrice;
    }

    public int getChapterTotalNum() {
        return chapterTotalNum;
    }

    /**
     * Replaces the total outright; nothing compares it with chapterNum, so a total below the
     * current chapter is kept as given.
     */
    public void setChapterTotalNum(int chapterTotalNum) {
        this.chapterTotalNum = chapterTotalNum;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public int getElementNum() {
        return elementNum;
    }

    /**
     * elementNum and elementOffset together locate the reading point, so set them together, or the
     * pair points to a place nobody chose.
     */
    public void setElementNum(int elementNum) {
        this.elementNum = elementNum;
    }

    public int getElementOffset() {
        return elementOffset;
    }

    public void setElementOffset(int elementOffset) {
        this.elementOffset = elementOffset;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * firstLine has a setter but no getter; read the public field.
     */
    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public boolean isRecommendToBookshelf() {
        return recommendToBookshelf;
    }

    public void setRecommendToBookshelf(boolean recommendToBookshelf) {
        this.recommendToBookshelf = recommendToBookshelf;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * A copy that came through an Intent starts with this false, because transient fields are
     * skipped when serialized and come back with their default.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }
}
