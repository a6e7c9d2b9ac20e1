package com.lorralix.manager;

import com.lorralix.model.FontInfo;
import com.lorralix.model.PageInfo;
import com.lorralix.model.StringInfo;

/**
 * 引擎回调接口
 *
 */
public interface EngineInf {
	
	/**
	 * 获取章节名称
	 * @param chapterNum 章节Id
	 */
	public String  getChapterName(int chapterNum);
	
	/**
	 * 获取当前章节路径
	 * @param chapterNum 章节Id
	 */
	public String  getChapterPath(int chapterNum);
	
	/**
	 * 返回第一页页状态
	 */
	public void  returnFirstPageInfo(PageInfo pageInfo);
	
	/**
	 * 获取书的路径
	 */
	public String getBookPath();
	
	/**
	 * Keyed by the same chapterNum as getChapterPath and getChapterName.
	 */
	public String getKey(int chapterNum);

    /**
     * Takes the same family and size pair that getStringInfo takes.
     */
    public FontInfo getFontInfo(String fontFamily,float fontSize);
	
	/**
	 * 更新当前页面状态 保持进度操作
	 */
	public void updateCurrentPageInfo(PageInfo pageInfo);

	/**
	 * 返回字符串信息 包括 系统字体
	 */
	public  StringInfo getStringInfo(String str, String fontFamily,
									 float fontSize);
}
