// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: a loaded template ad view (never delivered by the stand-in).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
