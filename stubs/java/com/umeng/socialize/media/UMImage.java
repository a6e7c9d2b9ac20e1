// Stand-in for UMeng share (social sharing SDK), which is not available here: accepts a share thumbnail and keeps nothing, since nothing is ever shared.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
