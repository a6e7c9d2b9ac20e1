/*
 * Interface with three no-argument void methods, two named onDestroy and onPause.
 */
package com.just.agentweb;

public interface y0 {

    void a();

    void onDestroy();

    void onPause();
}
