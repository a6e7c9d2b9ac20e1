/*
 * One table-of-contents entry: chapter number, id, name, path and free flag, with directoryLevel
 * set to 1 for first-level or 2 for second-level entries.
 */
package com.lorralix.model;

public class DirectoryInfo {
	public int chapterNum = 0;
	public String chapterId = "";
	public String chapterName = "";
	public String chapterPath = "";
	public boolean isFree = false;
	public int directoryLevel = one_level_directory;
	public final static int one_level_directory = 1;//一级目录
	public final static int two_level_directory = 2;//二级目录
}
