/*
 * Turns a book's cached chapter files into per-character blocks and gives the composer a cursor
 * over them. getChapter reads a chapter and describes it, and seek loads a chapter and places the
 * cursor. getCurrent, the peeks and the moves then step through that one chapter's blocks, with no
 * wrap into the next. Chapters read successfully are cached in a map keyed by chapter number, so
 * each such file is inflated only once per source object.
 */
package com.welvodor.breader.bookview.view.control.layout.source;

import com.welvodor.breader.bookview.view.control.content.ContentLoader;
import com.welvodor.breader.bookview.view.element.ChapterPosition;
import com.welvodor.breader.bookview.view.element.PageElement;
import com.welvodor.breader.bookview.view.element.TextBlock;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * The text of a book's cached chapters as the composer walks it: one TextBlock a character, a
 * '\n' block ending each paragraph, and a cursor (a chapter and a character offset in it) that the
 * composer seeks and moves. A chapter's .bz file is its text in UTF-8, title first, paragraphs
 * separated by '\n', compressed with zlib (deflate). Chapters are read when first asked for and
 * kept while the book is open.
 */
public class ChapterLayoutSource {
    private final String bookId;
    private final ContentLoader loader;
    /**
     * Chapter number to its blocks. Only non-empty chapters that were read successfully are
     * stored, so a failed chapter is tried again on the next request.
     */
    private final Map<Integer, List<PageElement>> chapters = new HashMap<>();
    /**
     * The chapter the cursor is in; null when seek found nothing, and then every lookup returns
     * null.
     */
    private List<PageElement> blocks;
    /**
     * Cursor position in blocks. It may run past either end, where lookups give null.
     */
    private int index;

    public ChapterLayoutSource(String bookId, ContentLoader loader) {
        this.bookId = bookId;
        this.loader = loader;
    }

    /**
     * A new position at the start of chapter chapterNum, or null when the chapter is not cached or
     * cannot be read.
     */
    public ChapterPosition getChapter(int chapterNum) {
        List<PageElement> text = read(chapterNum);
        if (text == null) {
            return null;
        }
        ChapterPosition chapter = new ChapterPosition();
        chapter.setBookID(bookId);
        chapter.setChapterNum(chapterNum);
        chapter.setChapterName(loader.getChapterName(bookId, chapterNum));
        // Size and length are both the character count, and the last index is count - 1; e.g.
        // 2,000 characters give end index 1999.
        chapter.setSize(text.size());
        chapter.setLength(text.size());
        chapter.setEndBlockIndex(text.size() - 1);
        return chapter;
    }

    /** The cursor index of the character at offset in the chapter (the last one past its end). */
    public int getBlockIndex(int offset, ChapterInfo chapter) {
        // Offsets are character indices, so only clamping is needed; e.g. size 500 and offset 620
        // give 499. A negative offset comes back unchanged.
        return Math.min(offset, chapter.getSize() - 1);
    }

    public void seek(ChapterInfo position) {
        blocks = read(position.getChapterNum());
        // The offset becomes the index directly, with no clamping; a position past the end leaves
        // the cursor where getCurrent returns null.
        index = position.getChapterOffset();
    }

    /** A copy of the block at the cursor, for the composer to place; null past either end. */
    public PageElement getCurrent() {
        PageElement block = at(index);
        return block == null ? null : block.copy();
    }

    public PageElement peekPrevious() {
        // The peeks return the cached blocks themselves, not copies, and leave the cursor where it
        // is.
        return at(index - 1);
    }

    public PageElement peekNext() {
        return at(index + 1);
    }

    public void moveNext() {
        // No bounds check: stepping past the end makes getCurrent and the peeks return null.
        index++;
    }

    public void movePrevious() {
        index--;
    }

    public int getCurrentIndex() {
        return index;
    }

    private PageElement at(int i) {
        return blocks != null && i >= 0 && i < blocks.size() ? blocks.get(i) : null;
    }

    /**
     * Looks in the cache first. On a miss for chapter 1 or above it asks the loader for the file,
     * and when there is no path it returns the cached value, null in that case. Chapter numbers 0
     * and below never read a file.
     */
    private List<PageElement> read(int chapterNum) {
        List<PageElement> text = chapters.get(chapterNum);
        String path = text == null && chapterNum > 0 ? loader.resolveChapterPath(bookId, chapterNum) : null;
        if (path == null) {
            return text;
        }
        try {
            // The whole file is inflated into memory before decoding, so a multi-byte UTF-8
            // character split across two buffer reads still decodes correctly.
            InputStream in = new InflaterInputStream(new FileInputStream(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // UTF-8 is decoded into Java chars, so a character outside the Basic Multilingual
            // Plane becomes two blocks.
            String chars = out.toString("UTF-8");
            text = new ArrayList<>(chars.length());
            for (int i = 0; i < chars.length(); i++) {
                TextBlock block = new TextBlock();
                block.setChar(chars.charAt(i));
                // A block's index is its character offset, which is also its place in the list.
                block.setIndex(i);
                text.add(block);
            }
        } catch (Exception e) {
            // Any read, inflate or decode failure gives null, the same as an uncached chapter, and
            // nothing is cached.
            e.printStackTrace();
            return null;
        }
        // An empty chapter counts as unreadable and is not cached, so getChapter never reports
        // size 0.
        if (text.isEmpty()) {
            return null;
        }
        chapters.put(chapterNum, text);
        return text;
    }
}
