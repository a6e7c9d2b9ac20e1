/*
 * Holds the start and end x and y coordinates of one click.
 */
package com.welvodor.breader.commonlib.advertisement.model;

public class ADClickEvent {
    public double startX;
    public double endX;
    public double startY;
    public double endY;
}
