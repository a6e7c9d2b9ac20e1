/*
 * Mutable chapter record passed between the directory cache and the reader. cloneChapterinfo gives
 * callers an independent copy, so they can change offsets or size without touching the cached
 * instance.
 */
package com.welvodor.breader.commonlib.model.read;

/**
 * One chapter of a book's directory as cached in t_directory (see db.ChapterDao).
 */
public class ChapterInfo {
    private String bookID;
    private int chapterNum;
    private String chapterId;
    private String chapterName;
    /** Absolute offset of the chapter in the book (column chapterAbsoluteOffset). */
    private int bookOffset;
    /** Reading position inside the chapter. */
    private int chapterOffset;
    private String chapterUrl;
    private String timestamp;
    private boolean isAd;
    /** Characters in the chapter's text (set by the reader once the chapter is read). */
    private int size;

    public ChapterInfo() {
    }

    /**
     * Copies all ten fields one by one; a field added to the class must be added here too, or
     * copies will hold its default value.
     */
    public ChapterInfo(ChapterInfo other) {
        // The string fields share references, which is harmless because String is immutable; all
        // other fields are primitives, so the copy shares no mutable state with the original.
        bookID = other.bookID;
        chapterNum = other.chapterNum;
        chapterId = other.chapterId;
        chapterName = other.chapterName;
        bookOffset = other.bookOffset;
        chapterOffset = other.chapterOffset;
        chapterUrl = other.chapterUrl;
        timestamp = other.timestamp;
        isAd = other.isAd;
        size = other.size;
    }

    /**
     * Same as the copy constructor; returns a new object on every call, never this.
     */
    public ChapterInfo cloneChapterinfo() {
        return new ChapterInfo(this);
    }

    public int getSize() {
        return size;
    }

    /**
     * Stays 0 until the reader sets it, so 0 means both "not yet measured" and "empty chapter".
     */
    public void setSize(int size) {
        this.size = size;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getBookOffset() {
        return bookOffset;
    }

    public void setBookOffset(int bookOffset) {
        this.bookOffset = bookOffset;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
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

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }
}
