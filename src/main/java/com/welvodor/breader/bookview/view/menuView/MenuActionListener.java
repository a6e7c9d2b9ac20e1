/*
 * Callbacks from the reading menu to the reader. They cover typesetting and theme changes,
 * progress and chapter jumps, listen control, and opening other pages. Only onLineSpaceChanged and
 * isListenStopped return a value to the menu.
 */
package com.welvodor.breader.bookview.view.menuView;

/**
 * What the reading menu (BookMenuView) asks of the reader.
 */
public interface MenuActionListener {
    /** A new font size (dp) and line spacing (a share of the font size); false refuses it. */
    boolean onLineSpaceChanged(float fontSize, float lineSpaceScale, int lineSpaceIndex);

    void onThemeChanged(boolean isFirstTheme, int textColor, int bgColor, int bgDrawableRes, int position);

    /** Jump to percent (0–100) of the book. */
    void onProgressJump(float percent);

    /** The listen voice chosen in the listen panel. */
    void onListenVoice(String voice);

    /** The listen speed chosen in the listen panel. */
    void onListenSpeed(String speed);

    void onStartListen();

    void onStopListen();

    /**
     * The menu reads the listen state through this method rather than tracking it itself.
     */
    boolean isListenStopped();

    void onPrevChapter();

    void onNextChapter();

    /**
     * The target uses the same chapter, element and offset triple that a bookmark row stores.
     */
    void onChapterJump(int chapterNum, int elementNum, int elementOffset);

    void onFeedback();

    /** The book's detail page. */
    void onBookDetails();

    void onCatalog();

    void onReward();

    void onComment();

    void onExit();

    /** The page-turn style changed. */
    void onReload(int flipMode);

    void onBatchBuy();

    /** The settings panel opened. */
    void onNoop();
}
