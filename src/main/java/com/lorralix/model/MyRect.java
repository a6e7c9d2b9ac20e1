/*
 * A rectangle stored as start point plus size; the end getters add the size, so startX 10 with
 * width 30 ends at 40.
 */
package com.lorralix.model;

public class MyRect {
	public int startX = 0;
	public int startY = 0;
	public int width = 0;
	public int height = 0;
	
	public int getEndX(){
		return startX + width;
	}
	
	public int getEndY(){
		return startY + height;
	}
}
