/*
 * Div container: a CtrlLayout with split on and scroll off by default.
 */
package com.lorralix.ctrl;

/**
 * div属性控件
 *
 */
public class CtrlDiv extends CtrlLayout{
	
	public boolean isSplit = true;
	
	public boolean isScroll = false;
}
