/*
 * Video control: video path, background and playing-state image paths, and a background bitmap.
 */
package com.lorralix.ctrl;

import android.graphics.Bitmap;

import com.lorralix.model.MyRect;

public class CtrlVideo extends Ctrl {

	/**
	 * 视频路径
	 */
	public String videoPath = "";
	/**
	 * 背景路径
	 */
	public String videoBgPath = "";
	/**
	 * 播放视频背景
	 */
	public String videoBgHPath = "";
	/**
	 * 视频背景图
	 */
	public Bitmap bitmapBg = null;
	
	/**
	 * Rebuilds rect from rect.rectO shifted by (x, y), keeping its size; this control has no
	 * children to move.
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
