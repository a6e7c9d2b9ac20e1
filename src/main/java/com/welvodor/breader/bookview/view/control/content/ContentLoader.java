/*
 * Supplies chapter names and cached-file paths to the layout source, and receives the outcome of
 * BookContentManager.load, one of the two callbacks for each load.
 */
package com.welvodor.breader.bookview.view.control.content;

/**
 * Where the chapters of the book being read come from, and how a load ended.
 */
public interface ContentLoader {
    /** The chapter's title. */
    String getChapterName(String bookId, int chapterNum);

    /** The chapter's cached .bz file, or null when it is not cached (yet). */
    String resolveChapterPath(String bookId, int chapterNum);

    void onLoadSuccess();

    /**
     * filePath is what resolveChapterPath gave for the chapter, so it may be null.
     */
    void onLoadFailed(String filePath);
}
