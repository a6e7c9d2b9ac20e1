/*
 * Callback for book actions that reports an object, an origin value and which of the three actions
 * happened.
 */
package com.welvodor.breader.commonlib.external;

public interface FYBookCallBack{
    //回调
    //参数1:带哪些参数
    //参数3:这次操作是什么
    void onCallback(Object object, int from, FYCallbackType type);

    //能执行哪些操作
    enum FYCallbackType{
        click,
        del,
        exit
    }
}
