// Stand-in for UMeng share (social sharing SDK), which is not available here: accepts a web page to share and keeps nothing, since nothing is ever shared.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }
}
