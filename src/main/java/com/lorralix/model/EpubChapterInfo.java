/*
 * Per-chapter display settings: header and footer visibility, selection and bookmark styling
 * strings, a page size defaulting to 480 by 800, background music source and loop flag, and the
 * chapter number, page count and name.
 */
package com.lorralix.model;

public class EpubChapterInfo {
	public boolean isShowTop = true;
	public boolean isShowBottom = true;
	public String selectTextColor = "";
	public String bookmarkImg = "";
	public String bookmarkImgH = "";
	public String bookmarkBgImg = "";
	public String bookmarkBgColor = "";
	
	public int width = 480;
	public int height = 800;
	
	public boolean bgMusiLoop = false;
	public String bgMusiSrc = "";
	
	public int chaperNum = 0;
	public int pageTotal = 0;
	public String chapterName = "";
}
