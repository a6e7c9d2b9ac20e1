package com.lorralix.model;

import com.lorralix.ctrl.CtrlLayout;

public class PageInfo {
	
	/**
	 * body 元素属性
	 */
	public CtrlLayout bodyInfo = null;
	
	/**
	 * 章节属性
	 */
	public EpubChapterInfo chapterInfo = null;
	
	
	/**
	 * 本页在整章中的位置
	 */
	public int elementNum = 0;//元素index
	public int elementOffset = 0;//元素index内Line index
	
	/**
	 * The start pair and the end pair bound this page inside the chapter: an element index, then a
	 * line index inside that element.
	 */
	public int elementNumEnd = 0;//元素index
	public int elementOffsetEnd = 0;//元素index内Line index
	
	/**
	 *整章中的第几页 
	 */
	public int pageNum = 0;
	
	public boolean isFullScr = false;
	
	/**
	 * 	是否显示top、bottom
	 */
	public boolean isShowTop = true;
	public boolean isShowBottom = true;
}
