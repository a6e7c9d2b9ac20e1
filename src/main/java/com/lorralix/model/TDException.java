/*
 * A checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.lorralix.model;

public class TDException extends Exception {
	private static final long serialVersionUID = 1L;

    public TDException() {
        super();
    }

}
