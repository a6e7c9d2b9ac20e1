/*
 * Countdown button: start() schedules a Timer that posts a tick message every second to a
 * main-looper Handler, so onTick and listener callbacks run on the main thread. Each tick
 * decrements remainingTime, and reaching zero calls reset(), which restores the count, reports
 * onFinish and cancels the timer, handler messages and task. startable and resettable guard
 * against starting twice or resetting while idle, and detaching from the window also resets.
 */
package com.welvodor.breader.view.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.melrevia.common.view.counter.CounterListener;

import java.util.Timer;
import java.util.TimerTask;

public class AdCounterButton extends AppCompatButton {

    /**
     * The Message what-code that marks a tick; cancelTimers removes pending messages by this code.
     */
    private final int tickMessage = 0x3E8;

    private Handler tickHandler = null;
    private Timer timer = null;
    private TimerTask timerTask = null;

    //默认总时长
    private final int defaultTotalTime = 4;

    //计时周期
    private final long tickPeriod = 1000;


    //倒计时总时长
    private int totalTime = defaultTotalTime;

    //剩余时间
    private int remainingTime = totalTime;

    private CounterListener onTickListener = null;

    /**
     * start needs both flags true; start clears them and reset sets them back, so they mark
     * whether a countdown is running.
     */
    private boolean startable = true;


    private boolean resettable = true;

    //点击开始
    private boolean started = false;

    //倒计时结束
    private boolean stopped = false;

    public AdCounterButton(Context context) {
        super(context);
    }

    public AdCounterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (startable && resettable) {
            startTimers();
            startable = false;
            resettable = false;
            if (onTickListener != null) onTickListener.onStart(remainingTime);
        }
    }

    private void startTimers() {
        timer = new Timer();
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case tickMessage:
                        onTick();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timerTask = new TimerTask() {
            @Override public void run() {
                tickHandler.sendEmptyMessage(tickMessage);
            }
        };
        // Zero delay makes the first tick fire right away: with totalTime 4, onStart(4), then
        // onTick 3, 2, 1, 0 about a second apart, then reset and onFinish.
        timer.schedule(timerTask, 0, tickPeriod);
    }

    private void onTick() {
        --remainingTime;
        // The remainingTime >= 0 check keeps a negative count from reaching the listener.
        if (onTickListener != null && remainingTime >= 0) {
            onTickListener.onTick(remainingTime);
        }
        if (remainingTime <= 0) reset();
    }

    /**
     * Does nothing unless a countdown is running; otherwise it restores remainingTime to
     * totalTime, re-enables the button, calls onFinish and stops ticking.
     */
    public void reset() {
        if (!resettable) {
            remainingTime = totalTime;
            setEnabled(true);
            startable = true;
            if (null != onTickListener) {
                onTickListener.onFinish();
            }
            resettable = true;
            cancelTimers();
        }
    }

    /**
     * Removing queued messages stops a tick that was already posted from running after the reset.
     */
    private void cancelTimers() {
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;

        }
        if (tickHandler != null) {
            tickHandler.removeMessages(tickMessage);
            tickHandler = null;
        }
    }

    /**
     * Rejects zero or negative values with IllegalStateException; it also overwrites
     * remainingTime, even while a countdown is running.
     */
    public void setTotalTime(int totalTime) {
        if (totalTime <= 0) {
            throw new IllegalStateException("Time can not be less than or equal to 0");
        }
        this.totalTime = totalTime;
        this.remainingTime = totalTime;
    }

    public void setOnTickListener(CounterListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    /**
     * Stops a running countdown when the view leaves the window, which also calls the listener's
     * onFinish.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }
}
