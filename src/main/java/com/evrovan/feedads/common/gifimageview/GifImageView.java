/*
 * ImageView that decodes raw bytes into a GifDrawable and shows it. start and stop control
 * playback and do nothing until setBytes has succeeded.
 */
package com.evrovan.feedads.common.gifimageview;

import android.content.Context;
import android.widget.ImageView;

import com.evrovan.feedads.util.Logger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 播放 gif 字节的 ImageView（解码交给 android-gif-drawable）；也可显示普通位图。
 */
public class GifImageView extends ImageView {
    private GifDrawable gif;

    public GifImageView(Context context) {
        super(context);
    }

    public void setBytes(byte[] bytes) {
        try {
            // On a decode failure the error is only logged, and the previous drawable and gif stay
            // in place.
            gif = new GifDrawable(bytes);
            setImageDrawable(gif);
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    public void start() {
        if (gif != null) {
            gif.start();
        }
    }

    public void stop() {
        if (gif != null) {
            gif.stop();
        }
    }
}
