/*
 * Declares the single callback that receives a pay result.
 */
package com.alipay.sdk.app;

public interface H5PayCallback
{

    public abstract void onPayResult(com.alipay.sdk.util.a_2 result);
}
