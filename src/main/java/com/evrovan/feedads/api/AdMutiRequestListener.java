package com.evrovan.feedads.api;

import java.util.List;

/**
 * 多广告位请求回调监听器
 */
public interface AdMutiRequestListener {

    /**
     * 部分广告请求成功回调
     *
     * @param adDatas 请求返回的广告素材数据的集合
     */
    void onPartSuccess(List<AdData> adDatas);

    /**
     * 全部广告请求成功回调
     *
     * @param adDatas 请求返回的广告素材数据的集合
     */
    void onAllSuccess(List<AdData> adDatas);

    /**
     * 请求失败回调
     *
     * @param e 错误异常信息
     */
    void onFail(Exception e);

    /**
     * 请求结束回调
     *
     * @param adDatas 请求返回的广告素材数据的集合
     */
    void onComplete(List<AdData> adDatas);
}
