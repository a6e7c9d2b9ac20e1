/*
 * Exception raised while composing book text into pages; it only adds an errorMessage accessor to
 * constructors that pass straight to CustomException.
 */
package com.welvodor.breader.bookview.view.bookView.parser.exception;

import com.melrevia.common.exception.CustomException;

/**
 * 书籍分页排版时异常
 */
public class ComposeException extends CustomException {

    private static final long serialVersionUID = 1L;

    private String errorMessage = "";

    public ComposeException() {
        super();
    }

    public ComposeException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

}
