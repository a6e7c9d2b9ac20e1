/*
 * Plain holder for a book's metadata strings, cover URL, chapter count, TOC path and key, all
 * public fields with no behaviour.
 */
package com.lorralix.model;

import java.util.ArrayList;
import java.util.HashMap;

public class EpubBookInfo {
	public String bookId = null;
	public String bookName = null;
	public String bookAuthor = null;
	public String language = null;
	public String date = null;
	public String publisher = null;
	public String description = null;
	public String contributor = null;
	public String rights = null;
	public String subject = null;
	public String clientVersion = null;
	public String tocPath = "";
	public String bookKey = "";
	public String bookVersion = null;
	public String bookCoverUrl = null;
	public int bookChapterTotalNum = 0;
	
	/**
	 * Both OPF collections start null and must be assigned before use; the manifest maps string to
	 * string, and the spine keeps its strings in order.
	 */
	public HashMap<String, String> epub_opf_manifest = null;
	public ArrayList<String> epub_opf_spine = null;
}
