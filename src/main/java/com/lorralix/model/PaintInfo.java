/*
 * Plain holder for drawing size, paint origin and area, line height, font size, and the line,
 * font, width and pixel scale factors, all starting at 0.
 */
package com.lorralix.model;

public class PaintInfo {
	public int width = 0;
	public int height = 0;
	
	public int paintX = 0;
	public int paintY = 0;
	public int paintWidth = 0;
	public int paintHeight = 0;
	public float lineHeight = 0;
	public float lineScale = 0.0f;
	public float fontSize = 0;
	public float fontScale = 0.0f;
	public float widthScale = 0.0f;
	public float pxScale = 0.0f;
}
