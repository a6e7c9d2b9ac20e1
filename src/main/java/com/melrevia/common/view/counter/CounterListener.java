/*
 * Implemented by whatever displays a countdown; the interface holds no state and does no timing
 * itself.
 */
package com.melrevia.common.view.counter;

/**
 * Countdown events: onStart with the seconds to go, onTick with the seconds left, then onFinish.
 */
public interface CounterListener {

    void onStart(int seconds);

    void onTick(int secondsLeft);

    void onFinish();
}
