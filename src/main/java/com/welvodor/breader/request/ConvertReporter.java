/*
 * Sends an activation conversion report over HTTP when the app runs under the 10009_360sz channel.
 * reportActivate creates an instance. Its constructor first serialises the JSON payload into
 * requestBody and then starts a background thread that POSTs it. The body is complete before
 * Thread.start, so the upload thread always sees the finished string. Failures are only printed
 * and never reach the caller.
 */
package com.welvodor.breader.request;

import android.app.Activity;
import android.os.Build;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.ActivityStack;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活转化上报，仅对 10009_360sz 渠道包生效
 *
 * */
@NBSInstrumented
public class ConvertReporter {

    private String requestBody;

    /**
     * Runs on its own thread. It signs the body and posts it with 10 second connect and read
     * timeouts, and reads the response code only to complete the exchange; the response content is
     * ignored.
     */
    private Runnable uploadTask = new Runnable() {
        public void run() {
            HttpURLConnection conn = null;
            OutputStream os = null;
            try {
                URL url = new URL("http://convert.dop.360.cn/uploadConvert");
                conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.setRequestMethod("POST");
                conn.setReadTimeout(10000); // 设置超时间为10秒
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("App-Key", "YOUR_APP_KEY");
                String preBinSign = "YOUR_APP_SECRET" + requestBody;
                // The signature is the lowercase digest of the secret string followed directly by
                // the exact body text, so any change to requestBody after this line would make it
                // no longer match the bytes sent.
                conn.setRequestProperty("App-Sign", AppUtils.digest(preBinSign).toLowerCase());
                conn.setDoOutput(true);

                os = conn.getOutputStream();
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                os.write(requestBody.getBytes());
                os.flush();
                conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void buildRequestBody() {
        JSONObject mainObj = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            JSONObject data_detailObj = new JSONObject();
            JSONObject device_infoObj = new JSONObject();

            device_infoObj.put("platform", "android");
            device_infoObj.put("version", String.valueOf(Build.VERSION.SDK_INT));
            device_infoObj.put("model", String.valueOf(Build.MODEL));

            data_detailObj.put("device_info", device_infoObj);
            data_detailObj.put("event", "ACTIVATE");

            // Times are Unix seconds truncated to int, for example 1700000000123 ms becomes
            // 1700000000.
            data_detailObj.put("event_time", (int) (System.currentTimeMillis() / 1000));
            // pid stays empty when no activity is on the stack, and the report is still sent.
            String pid = "";
            Stack<Activity> activityStack = ActivityStack.getActivityStack();
            if (activityStack != null && !activityStack.empty()) {
                Activity activity = activityStack.peek();
                // 先对 IMEI 哈希并转为小写
                String imeiDigest = AppUtils.digest(AppUtils.getImei(activity).toLowerCase());
                // 结果再转为小写作为 pid
                pid = imeiDigest.toLowerCase();
            }
            data_detailObj.put("pid", pid);

            dataObj.put("data_detail", data_detailObj);
            dataObj.put("data_industry", "ocpc_convert");
            dataObj.put("pid_type", "imei");

            dataObj.put("request_time", (int) (System.currentTimeMillis() / 1000));

            mainObj.put("data", dataObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a JSONException interrupts the build, mainObj has not received "data" yet because it
        // is added last, so the body sent is just {}.
        requestBody = NBSJSONObjectInstrumentation.toString(mainObj);
    }

    /**
     * 上报激活
     */
    public static void reportActivate() {
        if ("10009_360sz".equals(GlobalConfig.getChannelCode())) {
            // Each call under the matching channel sends another report; nothing here prevents
            // repeats.
            new ConvertReporter();
        }
    }

    private ConvertReporter() {
        buildRequestBody();
        startUpload();
    }

    private void startUpload() {
        new Thread(uploadTask).start();
    }
}
