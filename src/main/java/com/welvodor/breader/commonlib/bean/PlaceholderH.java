/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvodor.breader.commonlib.bean;

public class PlaceholderH {
}
