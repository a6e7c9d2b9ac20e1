/*
 * Posts an ad request to a given URL and hands the reply to a listener. The JSON body is built
 * from device and app details taken from AppUtils, with a request id and a signature derived from
 * it. The work runs as an AsyncTask on the shared thread pool, and the listener is then called on
 * the main thread. Building the helper starts the request, so no later call is needed. A failed
 * request reaches the listener as an empty string.
 */
package com.welvodor.breader.commonlib.adloader.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.advertisement.model.ADPostBean;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class AdRequestHelper {

    /**
     * The url and ad position reach doInBackground as varargs index 0 and 1, in that order. With a
     * null listener no task is created and nothing is sent.
     */
    public AdRequestHelper(ResultListener listener,String url,String adPos) {
        if (listener!=null) {
            PostTask task = new PostTask(listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url,adPos);
        }
    }

    public interface ResultListener {
        void onYKResult(String resultJson);
    }

    /**
     * The class is an inner, non-static class so it can call the outer postJson and
     * buildRequestBody.
     */
    public class PostTask extends AsyncTask<String,Void,String> {

        private ResultListener listener;

        public PostTask(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String adPos = strings[1];
            return postJson(url,buildRequestBody(adPos));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The listener is called even when the post failed, and then receives the empty string
            // from postJson.
            listener.onYKResult(s);
        }
    }

    /**
     * Returns only the first line of the response body, and only when the status is HTTP 200. Any
     * exception is printed and swallowed, leaving the result as "". A 200 reply with an empty body
     * yields null, because readLine returns null at end of stream.
     */
    private String postJson(String urlStr, String requestBody) {
        BufferedReader bufferedReader = null;
        String result = "";
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Both the read and the connect timeout are 20,000 ms, that is 20 seconds each.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            // A body is written only when it is non-empty. Content-Length counts the same
            // getBytes() bytes that are written, so it is a byte count, not a character count.
            if (requestBody != null && !TextUtils.isEmpty(requestBody)) {
                conn.setRequestProperty("Content-Length", String.valueOf(requestBody.getBytes().length));
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(requestBody.getBytes());
                outputStream.flush();
                outputStream.close();
                // getResponseCode here already sends the request and reads the status, so the
                // connect() call that follows has no further effect on this path.
                AppUtils.log("doJsonPost: conn" + conn.getResponseCode());
            }
            conn.connect();
            if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                result = bufferedReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (bufferedReader!=null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Only the device and app fields come from AppUtils. The imei, idfa, mac and ip fields are
     * empty, lat and lon are "0", and ua and dpi are fixed literals.
     */
    private String buildRequestBody(String adPos) {
        ADPostBean bean = new ADPostBean();
        bean.posId = adPos;
        bean.packName = AppUtils.getPackageName();
        bean.verCode = String.valueOf(AppUtils.getVersionCode());
        bean.os = "android";
        bean.osVersion = AppUtils.getOsVersion();
        bean.carrier = AppUtils.getCarrier();
        bean.conn = mapNetworkType(AppUtils.getNetworkType());
        bean.deviceVendor = AppUtils.getDeviceVendor();
        bean.deviceVersion = AppUtils.getDeviceVersion();
        bean.imei = "";
        bean.idfa = "";
        bean.androidId = AppUtils.getAndroidId();
        bean.mac = "";
        bean.screenHeight = String.valueOf(AppUtils.getScreenHeight());
        bean.screenWidth = String.valueOf(AppUtils.getScreenWidth());
        bean.lat = "0";
        bean.lon = "0";
        bean.ip = "";
        bean.ua = "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0";
        bean.dpi = "403";
        // The request id must be set before auth, because the signature is computed from it.
        bean.requestId = getRequestId();
        bean.auth = sign(bean.requestId);
        return GsonUtils.toJson(bean);
    }

    /**
     * Each call concatenates the fixed prefix with whatever AppUtils.getUniqueId() returns.
     */
    private String getRequestId() {
        return  "YOUR_MEDIA_ID" + AppUtils.getUniqueId();
    }

    // Signature: upper-cased hash of the request id followed by the sign key
    private String sign(String requestId) {
        return AppUtils.digest(requestId + "YOUR_SIGN_KEY").toUpperCase();
    }

    // Maps the network type name to the code expected by the ad server
    private String mapNetworkType(String type) {
        String result = "";
        // A switch on a String throws NullPointerException when type is null. Unmatched names such
        // as "5G" fall through and return "". For example, "WIFI" maps to "1" and "3G" maps to
        // "3".
        switch (type) {
            case "2G":
                result ="2";
                break;
            case "3G":
                result ="3";
                break;
            case "4G":
                result ="4";
                break;
            case "WIFI":
                result ="1";
                break;
        }
        return result;
    }

}
