/*
 * Java side of the native LorraLix library, loaded in the static block; native methods do the
 * paging, rendering state, EPUB OPF and NCX parsing and keyed file reads and writes. Setters for
 * the callback interface and paint data, openChapter, parseOPF and parseNCX all synchronize on one
 * static lock, so these Java calls run one at a time across every instance. The page getters, the
 * rendering check, deleteAll, readFile and writeFile run without that lock.
 */
package com.lorralix.manager;

import com.lorralix.model.DirectoryInfo;
import com.lorralix.model.EpubBookInfo;
import com.lorralix.model.PageInfo;
import com.lorralix.model.PaintInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Java front for the native LorraLix library. Most work happens in native methods.
 */
public class EngineManager {
	/**
	 * Static, so the instance setters and the static parse methods all share the same monitor; a
	 * zero-length array serves only as that monitor.
	 */
	private static final byte[] lock = new byte[0];
	/**
	 * 底层回调接口
	 */
	private EngineInf mEngineInf;
	
	/**
	 * 画笔数据
	 */
	private PaintInfo mPaintInfo;
	
	public void setmEngineInf(EngineInf inf) {
		synchronized (lock) {
			mEngineInf = inf;
		}
	}

	public void setPaintInfo(PaintInfo pInfo) {
		synchronized (lock) {
			mPaintInfo = pInfo;
		}
	}
	
	public native PageInfo getCurrentPage();

	private native void startInThread(boolean isNextRendering,int chapterNum, int elementNum ,int elementOffset);

	/**
	 * Starts a new thread on every call and returns at once; the native render call runs on it
	 * without taking the lock.
	 */
	private void startThread(final boolean isNextRendering,final int chapterNum, final int elementNum,final int elementOffset){
		new Thread(new Runnable() {

			@Override
			public void run() {
				startInThread(isNextRendering, chapterNum, elementNum,elementOffset);
			}
		}).start();
		
	}
	
	public native PageInfo getPrePage(boolean isNextRendering);
	
	public native PageInfo getNextPage(boolean isNextRendering);

	public native boolean deleteAll(); 
	
	private native void cInit();

	public native boolean getIsRendering();

	/**
	 * Held under the lock so a chapter open cannot interleave with setter or parse calls.
	 */
	public void openChapter(final int chapterNum,final int elementNum,
			final int elementOffset,boolean isToLastPage) {
		synchronized (lock) {
			cOpenChapter(chapterNum, elementNum, elementOffset, isToLastPage);
		}
	}

	private native void cOpenChapter(int chapterNum, int elementNum,
			int elementOffset, boolean isToLastPage);

	private static native EpubBookInfo cParseOPF(String opfPath);

	public static EpubBookInfo parseOPF(String OPFpath) {
		synchronized (lock) {
			return cParseOPF(OPFpath);
		}
	}

	private static native List<DirectoryInfo> cParseNCX(String ncxPath);

	public static List<DirectoryInfo> parseNCX(String NCXpath) {
		synchronized (lock) {
			return cParseNCX(NCXpath);
		}
	}

	private static native byte[] cReadFile(String path,String key);

	/**
	 * Returns null when the native read gives null or no bytes, so callers must check; otherwise
	 * the bytes are wrapped in an in-memory stream.
	 */
	public static InputStream readFile(String path,String key) {
		byte[] temp = cReadFile(path,key);
		if(temp!=null && temp.length>0){
			return  new ByteArrayInputStream(temp);
		}
		return  null;
	}

	private static native boolean cWriteFile(String inputPath,
			String outputPath, String key);
	public static boolean writeFile(String ipath, String opath, String key) {
		return cWriteFile(ipath, opath, key);
	}

	static {
		// Runs when the class is initialized, so even the first static parse call loads the
		// library before its native method is used.
		System.loadLibrary("LorraLix");
	}
}
