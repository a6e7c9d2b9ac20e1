// Stand-in for Alibaba Sophix (hot-fix patch loader), which is not available here: the patch status callback the app implements; the stand-in never calls it.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
