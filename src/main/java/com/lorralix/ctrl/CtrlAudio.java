/*
 * Audio control: a background-music or sound-effect clip with source and background image paths, a
 * bitmap, and autoplay, loop and visibility flags.
 */
package com.lorralix.ctrl;

import android.graphics.Bitmap;

import com.lorralix.model.MyRect;

public class CtrlAudio extends Ctrl {
	/**
	 * 背景音乐
	 */
	public static final int AUDIOTYPE_BGMUSIC = 0x0;
	/**
	 * 音效
	 */
	public static final int AUDIOTYPE_EFFECTSMUSIC = 0x1;
	
	/**
	 * 音频路径
	 */
	public String audioPath = "";  
	/**
	 * 背景路径
	 */
	public String audioBgPath = "";
	/**
	 * 播放音频背景
	 */
	public String audioBgHPath = "";
	/**
	 * 背景图
	 */
	public Bitmap bitmapBg = null;
	/**
	 * audio类型
	 */
	public int type = AUDIOTYPE_BGMUSIC;
	/**
	 * 是否自动播放
	 */
	public boolean isAutoPlay = false;
	/**
	 * 是否循环播放
	 */
	public boolean isLoop = false;
	/**
	 * 是否显示 
	 */
	public boolean isShow = false;
	
	/**
	 * Position is recomputed from rect.rectO, not from the current rect: rectO at (10, 20) sized
	 * 100x50 with updateXY(5, 8) gives (15, 28), still 100x50.
	 */
	@Override
	public void updateXY(int x, int y) {
		MyRect myrect_temp = new MyRect();
		myrect_temp.startX = rect.rectO.startX+x;
		myrect_temp.startY = rect.rectO.startY+y;
		myrect_temp.width = rect.rectO.width;
		myrect_temp.height = rect.rectO.height;
		rect.setValues(myrect_temp);
	}

}
