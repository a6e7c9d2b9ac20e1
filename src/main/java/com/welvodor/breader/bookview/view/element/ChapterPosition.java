/*
 * Extends the chapter record with where a reading position sits inside it: line, character and
 * page indexes, plus the chapter's length and an end block index, all starting at zero. The copy
 * constructor passes pos to the ChapterInfo constructor that takes a ChapterInfo and then copies
 * these five fields, so a copy carries both the chapter data and the position within it.
 */
package com.welvodor.breader.bookview.view.element;

import com.welvodor.breader.commonlib.model.read.ChapterInfo;

public class ChapterPosition extends ChapterInfo {
    private int lineIndex = 0;
    private int charOffset = 0;
    private int pageIndex = 0;
    /** The chapter's length in characters, and the index of its last one. */
    private int length = 0;
    private int endBlockIndex = 0;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getEndBlockIndex() {
        return endBlockIndex;
    }

    public void setEndBlockIndex(int endBlockIndex) {
        this.endBlockIndex = endBlockIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getCharOffset() {
        return charOffset;
    }

    public ChapterPosition() {
        super();
    }

    public ChapterPosition(ChapterPosition pos) {
        super(pos);
        lineIndex = pos.getLineIndex();
        charOffset = pos.getCharOffset();
        pageIndex = pos.getPageIndex();
        length = pos.getLength();
        endBlockIndex = pos.getEndBlockIndex();
    }
}
