/*
 * Holds border settings for a box: a corner radius, a shadow offset, width and colour, and a
 * width, style and colour for each of the four sides. Each side's style is taken from the STYLE_
 * constants and defaults to solid.
 */
package com.lorralix.model;

public class Border {
	public int radius = 0;
	
	/*
	 * shadow_startXY  描述阴影偏移
	 * shadow_width 阴影宽度
	 * */
	public int shadow_startX = 0;
	public int shadow_startY = 0;
	public int shadow_width = 0;
	public String shadow_color = "";
	
	public int top_width = 0;
	public int top_style = STYLE_SOLID;
	public String top_color = "";
	
	public int left_width = 0;
	public int left_style = STYLE_SOLID;
	public String left_color = "";
	
	public int bottom_width = 0;
	public int bottom_style = STYLE_SOLID;
	public String bottom_color = "";
	
	public int right_width = 0;
	public int right_style = STYLE_SOLID;
	public String right_color = "";
	
	//style
	public final static int STYLE_SOLID = 0;
	public final static int STYLE_DOTTED = 1;
	public final static int STYLE_DASHED = 2;
	
	/**
	 * Keeps a running maximum that starts at 0, so negative widths all give 0. Example: left 2,
	 * top 5, right 1, bottom 3 gives 5.
	 */
	public int getMaxWidth(){
		int re = 0;
		if(left_width > re){
			re = left_width;
		}
		if(top_width > re){
			re = top_width;
		}
		if(right_width > re){
			re = right_width;
		}
		if(bottom_width > re){
			re = bottom_width;
		}
		return re;
	}
}
