/*
 * Span container: a CtrlLayout with split on by default.
 */
package com.lorralix.ctrl;

public class CtrlSpan extends CtrlLayout {
	
	public boolean isSplit = true;

}
