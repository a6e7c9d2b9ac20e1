/*
 * Interface declaring a WebView getter, a ViewGroup accessor and a self-typed method.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface w0 extends r0 {
    WebView get();

    ViewGroup c();

    w0 b();
}
