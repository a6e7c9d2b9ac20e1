/*
 * Counts down whole seconds. A timer task fires every second from zero delay and posts a message
 * to a main-thread handler, and each tick lowers the remaining time and reports it. Reaching zero,
 * stop, or detaching from the window resets the count, cancels the timer, task and handler, and
 * fires onFinish.
 */
package com.welvodor.breader.view.ad;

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

    private Handler handler = null;
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * With the default of 4, the first tick fires at once, so onStart reports 4 and ticks report
     * 3, 2, 1, 0, ending after about 3 seconds.
     */
    private int totalTime = 4;
    private int remainingTime = totalTime;
    private CounterListener tickListener = null;

    private boolean ready = true;
    private boolean stopped = true;

    public AdCounterButton(Context context) {
        super(context);
    }

    public AdCounterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void setOnTickListener(CounterListener tickListener) {
        this.tickListener = tickListener;
    }

    /**
     * Also resets remainingTime; zero or negative throws IllegalStateException.
     */
    public void setTotalTime(int totalTime) {
        if (totalTime <= 0) {
            throw new IllegalStateException("Time can not be less than or equal to 0");
        }
        this.totalTime = totalTime;
        remainingTime = totalTime;
    }

    public void start() {
        if (ready && stopped) {
            startTimer();
            ready = false;
            stopped = false;
            if (tickListener != null) {
                tickListener.onStart(remainingTime);
            }
        }
    }

    /**
     * Does nothing unless running, so onFinish fires once per countdown; restoring remainingTime
     * lets start run again.
     */
    public void stop() {
        if (!stopped) {
            remainingTime = totalTime;
            setEnabled(true);
            ready = true;
            if (tickListener != null) {
                tickListener.onFinish();
            }
            stopped = true;
            cancelTimers();
        }
    }

    private void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeMessages(1000);
            handler = null;
        }
    }

    private void startTimer() {
        timer = new Timer();
        // The timer thread only posts message 1000, so tick runs on the main looper where views
        // may change.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    tick();
                }
                super.handleMessage(msg);
            }
        };
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1000);
            }
        };
        long start = 0;
        long interval = 1000;
        timer.schedule(timerTask, start, interval);
    }

    private void tick() {
        remainingTime -= 1;
        // Negative values are not reported; reaching zero stops the countdown from inside the
        // tick.
        if (tickListener != null && remainingTime >= 0) {
            tickListener.onTick(remainingTime);
        }
        if (remainingTime <= 0) {
            stop();
        }
    }
}
