/*
 * Mutable counters filled by AdEventTracker. The coordinates are raw screen pixels truncated to
 * int.
 */
package com.evrovan.feedads.event;

/**
 * 防作弊触摸数据：最近一次按下(1)与抬起(2)的坐标，按下次数 ml，抬起次数 mc，
 * 滚动次数 ma0，页面动作次数 ma1。
 */
public class TouchStats {
    public int touchX1;
    public int touchY1;
    public int touchX2;
    public int touchY2;
    public int ml;
    public int mc;
    public int ma0;
    public int ma1;
}
