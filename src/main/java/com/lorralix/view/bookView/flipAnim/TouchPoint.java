package com.lorralix.view.bookView.flipAnim;

/**
 * Where a touch went down, kept by FlipPage for its subclasses.
 */
public class TouchPoint {
}
