/*
 * Describes an element background: a colour string, an image given as a path and as a Bitmap, a
 * repeat mode taken from the REPEAT_ constants, and a position given as keyword strings or as x
 * and y ints.
 */
package com.lorralix.model;

import android.graphics.Bitmap;

public class BGModel {

	/**
	 * 背景颜色
	 */
	public String color = "";
	
	/**
	 * 背景图片路径
	 */
	public String image_path = null;
	
	/**
	 * 背景图片位图
	 */
	public Bitmap image = null;
	
	/**
	 * 背景图片重复方式：两个方向重复、按x方向重复、按y方向重复、没有重复
	 */
	public final static int REPEAT_REPEAT = 0;
	public final static int REPEAT_REPEAT_X = 1;
	public final static int REPEAT_REPEAT_Y = 2;
	public final static int REPEAT_REPEAT_NO = 3;
	public int repeat = REPEAT_REPEAT;
	
	/**
	 * 	top
	 *	left
	 *	bottom
	 *	right
	 *	center
	 */
	public final static String[] position = {"top","left","bottom","right","center"};
	/**
	 * The position array lists the five keywords; both keyword fields start as empty strings,
	 * which match none of them.
	 */
	public String background_position_vertical = ""; //"top","center","bottom"
	public String background_position_horizontal = "";//"left","center","right"
	public int background_position_x = 0;
	public int background_position_y = 0;
	
}
