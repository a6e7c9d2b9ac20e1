// Stand-in for UMeng share (social sharing SDK), which is not available here: the share target platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
