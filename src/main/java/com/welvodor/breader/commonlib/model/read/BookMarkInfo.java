/*
 * Mutable bookmark row: the DAO fills it through setters and the bookmark list reads it through
 * getters. chapterNum, elementNum and elementOffset together locate the mark, and chapterName and
 * firstLine label it in the list.
 */
package com.welvodor.breader.commonlib.model.read;

/**
 * A bookmark as stored in t_bookmark (see dao.BookMarkDao): where it is in the book (chapter and
 * character offset in the chapter), the chapter's name, the first line of the marked page and when
 * it was made ("yyyy-MM-dd HH:mm:ss").
 */
public class BookMarkInfo {
    private int bookmarkId;
    private String bookId;
    private int chapterNum;
    private int elementNum;
    private int elementOffset;
    private String chapterName;
    private String firstLine;
    /**
     * Because the stated format puts the largest unit first, sorting these strings sorts the marks
     * by time.
     */
    private String time;
    /** Set only for books read from a local file; the list then shows no chapter name. */
    private String bookPath;

    public int getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(int bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public int getElementNum() {
        return elementNum;
    }

    public void setElementNum(int elementNum) {
        this.elementNum = elementNum;
    }

    public int getElementOffset() {
        return elementOffset;
    }

    public void setElementOffset(int elementOffset) {
        this.elementOffset = elementOffset;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * bookPath has no setter, so it keeps whatever a direct field write gave it; null marks a
     * bookmark in a book that was not read from a local file.
     */
    public String getBookPath() {
        return bookPath;
    }
}
