/*
 * Exception raised while buffering book content. It carries an error code that tells whether
 * backward or forward paging failed, and the number and offset of the chapter that failed.
 */
package com.welvodor.breader.bookview.view.bookView.parser.exception;

import com.melrevia.common.exception.CustomException;

/**
 * 书籍缓冲加载时异常
 */
public class BufferException extends CustomException {

    private static final long serialVersionUID = 1L;

    // 分页往前加载时出现异常
    public static final int BACK_ERROR = 1;
    // 分页往后加载时出现异常
    public static final int FORWARD_ERROR = 2;
    // 其他异常
    public static final int OTHER_ERROR = 0;

    private int errorCode = 0;
    private String errorMessage = "";

    private int chapterNumber = 0;
    private int chapterOffset = 0;

    public BufferException() {
        super();
    }

    public BufferException(String message) {
        super(message);
    }

    public BufferException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Only this constructor stores a code and a message; the other three leave errorCode at 0,
     * which equals OTHER_ERROR.
     */
    public BufferException(String message, int code) {
        super(message);
        errorCode = code;
        errorMessage = message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    //设置当前的章节出现异常
    public void setChapterInfo(int number, int offset) {
        // Both values stay 0 until a caller sets them here, so an exception without chapter info
        // also reports 0 for each.
        chapterNumber = number;
        chapterOffset = offset;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }
}
