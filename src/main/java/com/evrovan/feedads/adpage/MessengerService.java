/*
 * Receives messages from the landing page through a Messenger bound to this service and routes
 * them by their what code. Code 100 passes page actions to AdPageReporter, and code 200 writes
 * stay time and touch counts to the log.
 */
package com.evrovan.feedads.adpage;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.evrovan.feedads.util.Logger;

/**
 * 落地页的上报通道：what=100 为页面行为（剪贴板、下载），交给 AdPageReporter；
 * what=200 为停留统计，写入日志。
 */
public class MessengerService extends Service {
    /**
     * The handler runs on the main looper, so reporting and logging always happen on the main
     * thread, whichever thread or process the client sends from.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (msg.what == 100) {
                AdPageReporter.reportAction(data.getString("sgpv"), data.getString("sgacc"),
                        data.getString("sgpid"), data.getString("action"));
            } else if (msg.what == 200) {
                Logger.log("ad page " + data.getString("adid") + " stayed " + data.getString("lastTime") + "s, touches " + data.getString("ml"));
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
