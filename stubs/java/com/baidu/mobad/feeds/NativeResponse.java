// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: a loaded native ad (never delivered by the stand-in).
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public interface NativeResponse {
    boolean isAdAvailable(Context context);

    String getTitle();

    String getDesc();

    void recordImpression(View view);

    void handleClick(View view);
}
