/*
 * Holds an image's width and height, both starting at 0.
 */
package com.lorralix.model;

public class ImageInfo {
	public int width = 0;
	public int height = 0;
}
