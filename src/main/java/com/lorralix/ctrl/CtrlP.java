/*
 * Paragraph layout with text animation settings: line-by-line or word-by-word (word by default),
 * play time and opacity duration.
 */
package com.lorralix.ctrl;

public class CtrlP extends CtrlLayout {
	
	//文字动画0表示逐行，1表示逐字
	public static final int ANIMTYPE_LINE = 0;
	public static final int ANIMTYPE_WORD = 1;
	
	public int animPlayTime = 0;
	//透明度动画执行总时间
	public int animOpacityTime = 0;
	

	//默认逐字
	public int animatype = ANIMTYPE_WORD;
}
