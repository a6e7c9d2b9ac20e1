/*
 * Singleton that creates AdRequestSenders and keeps them until release cancels and forgets them
 * all. The Activity overloads do not bind the activity, so bindActivity has to be called
 * separately for results to stop after the activity finishes.
 */
package com.evrovan.feedads.lifecycle;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.evrovan.feedads.data.net.AdRequestSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建请求发送器并记录下来，release 时丢弃它们尚未送达的结果。
 */
public class ViewRequestManager {
    private static final ViewRequestManager instance = new ViewRequestManager();
    private final List<AdRequestSender> senders = new ArrayList<>();

    public static ViewRequestManager getInstance() {
        return instance;
    }

    public synchronized AdRequestSender requestFor(Activity activity) {
        return requestFor();
    }

    public synchronized AdRequestSender requestFor(FragmentActivity activity) {
        return requestFor();
    }

    public synchronized AdRequestSender requestFor() {
        AdRequestSender sender = new AdRequestSender();
        senders.add(sender);
        return sender;
    }

    /**
     * Senders created after release are tracked anew. Cancelled senders are dropped from the list
     * but stay cancelled.
     */
    public synchronized void release() {
        for (AdRequestSender sender : senders) {
            sender.cancel();
        }
        senders.clear();
    }
}
