// Stand-in for Walle (reader for a channel id written into the APK signing block), which is not available here: reads nothing and returns null, as Walle does when no channel is written.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
