/*
 * Interpolates a color linearly between a start and an end color, one ARGB channel at a time, over
 * a fixed number of steps. The constructor splits both colors into channels once, and evaluate
 * rebuilds a color for any step from them.
 */
package com.welvodor.breader.commonlib.view.indicator.color;

import android.graphics.Color;

/**
 * 该类实现基本的颜色转换
 *
 * 使用方法：A点到B点之间平均分成10等份，求出第3等分点的颜色值C = new ColorEvaluator(A, B, 10).evaluate(3)
 */

public class ColorEvaluator {
    
    private int[] startChannels;
    private int[] endChannels;
    private int steps;

    public ColorEvaluator(int startColor, int endColor, int steps) {
        this.steps = steps;
        startChannels = splitChannels(startColor);
        endChannels = splitChannels(endColor);
    }

    private int[] splitChannels(int color) {
        return new int[]{Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
    }

    public int evaluate(int step) {
        int[] ret = new int[4];
        for(int i = 0; i < endChannels.length; i++) {
            // This is the step size for one channel, computed as a double. For example, red going
            // from 0 to 200 over 10 steps gives 20, so step 3 yields 60, and the int cast
            // truncates any fraction.
            double delta = (endChannels[i] - startChannels[i]) * 1.0d / steps;
            ret[i] = (int) (startChannels[i] + delta * step);
        }
        return Color.argb(ret[0], ret[1], ret[2], ret[3]);
    }
}
