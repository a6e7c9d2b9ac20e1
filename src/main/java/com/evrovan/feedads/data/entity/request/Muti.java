/*
 * Plain data holder for one placement in a multi-placement request.
 */
package com.evrovan.feedads.data.entity.request;

import java.util.List;

/**
 * 多位置请求中的一个位置：pid、mid 及其模板。
 */
public class Muti {
    public String pid;
    public String mid;
    public List<TplInfo> templates;
}
