// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: an empty template ad view; the stand-in never creates one.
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
