package com.evrovan.feedads.adpage;

import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.net.HttpClient;

public class AdPageReporter {
    public static final String ACCPB_URL = "http://m.ads.example/accpb";
    public static final String ACTION_CODE_202 = "202";
    public static final String ACTION_CODE_103 = "103";
    public static final String ACTION_CODE_104 = "104";
    public static final String ACTION_DOWNLOAD_START = "102"; // 开始下载
    public static final String ACTION_CLIPBOARD_PASTE = "605"; // 剪贴板内容变化

    public static void reportAction(String opvId, String account, String positionId, String action) {
        String url = ACCPB_URL + "?sgpv="+opvId+"&sgacc="+account+"&sgpid="+positionId+"&get_type=sdk&pvid="+ AdRequest.buildPvid()+"&action="+action;
        HttpClient.get(url);
    }
}
