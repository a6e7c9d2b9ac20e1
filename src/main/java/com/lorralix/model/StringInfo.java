/*
 * Holds a measured width and height for text, both starting at 0.
 */
package com.lorralix.model;

public class StringInfo {
	public float width = 0;
	public float height = 0;
}
