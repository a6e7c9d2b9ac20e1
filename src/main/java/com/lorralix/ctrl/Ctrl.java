/*
 * Abstract base of the control tree: every shown control type extends it and inherits its public
 * style and layout fields (background list, border, rect, display mode, opacity, font and
 * text-shadow settings, animation info, element count and offset, image flag, draw state and
 * paint). The only required behaviour is updateXY, which subclasses implement to move themselves
 * by an offset, and CtrlLayout forwards that call down to its children.
 */
package com.lorralix.ctrl;

import android.graphics.Paint;

import com.lorralix.model.AnimationInfo;
import com.lorralix.model.BGModel;
import com.lorralix.model.Border;
import com.lorralix.model.RectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and mutable with no accessors, so whoever builds the tree sets them directly;
 * curDrawState reuses the DISPLAY_ constants as its values.
 */
public abstract class Ctrl {
	//display属性 =====================
	/**
	 * 块
	 */
	public static final int DISPLAY_BLOCK = 2;
	/**
	 * 内敛
	 */
	public static final int DISPLAY_INLINE = 1;
	/**
	 * 内敛块
	 */
	public static final int DISPLAY_INLINE_BLOCK = 3;
	/**
	 * 不显示
	 */
	public static final int DISPLAY_NONE = 0;
	
	// *******************************
	/**
	 *背景配置信息 
	 */
	public List<BGModel> BGInfo =new ArrayList<BGModel>();
	/**
	 * 边框配置 
	 */
	public Border border = new Border();
	/**
	 * EPUB文件路径 
	 */
	public String epubFilePath;
	//****************************************
	/**
	 * id标签 
	 */
	public String ID = "";
	/**
	 * 密钥 
	 */
	public String key =null;  
	/**
	 * 控件位置及大小
	 */
	public RectInfo rect = new RectInfo();
	/**
	 *显示类型 
	 */
	public int display = DISPLAY_INLINE;
	/**
	 * 透明度 
	 */
	public int opacity = -1;
	// 字体属性===========================
    /**
     *字体颜色 
     */
	public String font_color = "";
	/**
	 * 字大小
	 */
	public float font_size = 0;
	/**
	 * 行间距 
	 */
	public int font_line_height = 0;
	/**
	 * 是否加粗 
	 */
	public boolean font_bold = false;
	/**
	 * 是否斜体 
	 */
	public boolean font_italic = false;
	/**
	 *是否有下划线 
	 */
	public boolean font_underline = false;
	/**
	 * 文字字体路径  
	 */
	public String font_family = "";
	//==============================
	/**
	 * 首行缩进
	 */
	public int text_indent = 0;
	/**
	 * 阴影X偏移
	 */
	public int text_shadow_startX = 0;
	/**
	 * 阴影Y偏移 
	 */
	public int text_shadow_startY = 0;
	/**
	 *  阴影宽度
	 */
	public int text_shadow_width = 0;
	/**
	 * 文字阴影背景(暂时只支持颜色) 
	 */
	public String text_shadow_color = "";

	// 动画模型
	public AnimationInfo animationInfo = null;
	//所占个数
	public int elementNum = 0;
	/**
	 * 元素偏移 
	 */
	public int elementOffset = 0;
	/**
	 * 是否是图片
	 */
	public boolean imageFlag = false;
	/**
	* 当前绘制状态
	*/
	public int curDrawState = DISPLAY_INLINE;
	

	//画笔===============================
	/**
	 * 画笔 
	 */
	public Paint mypaint = null;
	
	
	/**
	 * Shifts the control by (x, y); each shown subclass rebuilds rect from rect.rectO plus the
	 * offset and keeps its width and height.
	 */
	public abstract void updateXY(int x,int y);
}
