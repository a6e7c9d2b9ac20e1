/*
 * Accumulates touch and scroll statistics into touchStats, which callers read directly. Only down
 * and up events are recorded; moves and cancels are ignored.
 */
package com.evrovan.feedads.event;

import android.view.MotionEvent;
import android.view.View;

import com.evrovan.feedads.data.entity.Action;

/**
 * 收集页面上的触摸、滚动与动作，供点击时生成防作弊参数。
 */
public class AdEventTracker {
    public TouchStats touchStats = new TouchStats();

    public void onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStats.touchX1 = (int) event.getRawX();
                touchStats.touchY1 = (int) event.getRawY();
                // Each down overwrites the start point and increments ml, and each up overwrites
                // the end point and increments mc. After two taps, ml is 2, mc is 2, and both
                // points belong to the second tap.
                touchStats.ml++;
                break;
            case MotionEvent.ACTION_UP:
                touchStats.touchX2 = (int) event.getRawX();
                touchStats.touchY2 = (int) event.getRawY();
                touchStats.mc++;
                break;
            default:
                break;
        }
    }

    public void onTouch(Action action) {
        touchStats.ma1++;
    }

    public void onScroll(View view, int scrollState) {
        touchStats.ma0++;
    }
}
