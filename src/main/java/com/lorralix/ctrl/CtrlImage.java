/*
 * Image control: path, bitmap, link and click settings, GIF frame paths, popup note and dialog ID,
 * and, for popup images, a nested root CtrlLayout; imgType selects one of the four IMGTYPE kinds.
 */
package com.lorralix.ctrl;

import android.graphics.Bitmap;

import com.lorralix.model.MyRect;

public class CtrlImage extends Ctrl {
	/**
	 * 普通图片
	 */
	public static final int IMGTYPE_NORMAL = 0x0;
	/**
	 * 图片弹框备注文本
	 */
	public static final int IMGTYPE_NOTE = 0x1;
	/**
	 * 图片不充满容器
	 */
	public static final int IMGTYPE_EXTRUSION = 0x2;
	/**
	 * 可动的位图（包括GIF 网络）
	 */
	public static final int IMGTYPE_ANIM = 0x3;
	
	
	/**
	 * 图片路径
	 */
	public String  imgPath = null;
	
	
     /**
      * 图片数据
      */
	public Bitmap bitmap = null;
	
	/**
	 * 超链接 
	 */
	public String href = "";
	/**
	 * 是否可点击 
	 */
	public boolean isClick = false;
	/**
	 * gif动画的图片路径数组 
	 */
	public String[]  bitmapPath = null;
	/**
	 *  全屏播放gif
	 */
	public boolean isGifFullScreenPlay = false;
	/**
	 * 图片注释 
	 */
	public String figureNotes = "";
	/**
	 * 弹框ID 
	 */
	public String dialogID = "";
	
	
	//弹框中图片====================
	/**
	 * 弹框中图片的包含所有layout结构的根边框布局 
	 */
	public CtrlLayout layout = null;
	/**
	 * 图片类型 
	 */
	public int imgType = IMGTYPE_NORMAL;
	
	
	/**
	 * Moves only this image's rect, rebuilt from rect.rectO by (x, y); the nested layout, if any,
	 * is not shifted here.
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
