/*
 * Holds three flags that say whether close, back and refresh should be intercepted instead of
 * handled natively; JsBridge writes them from page script.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

public class InterceptOption {
    /**
     * All three start false, so a Gson-parsed option with a missing key keeps false for that flag.
     */
    public InterceptOption() {
        super();
        interceptClose = false;
        interceptBack = false;
        interceptRefresh = false;
    }

    /**
     * 拦截所有
     */
    public void setInterceptAll(Boolean enable) {
        // Each setter only stores its value, so after this call all three flags equal enable.
        setInterceptBack(enable);
        setInterceptClose(enable);
        setInterceptRefresh(enable);
    }

    private Boolean interceptClose;

    public Boolean getInterceptClose() {
        return interceptClose;
    }

    public void setInterceptClose(Boolean interceptClose) {
        this.interceptClose = interceptClose;
    }

    private Boolean interceptBack;

    public Boolean getInterceptBack() {
        return interceptBack;
    }

    public void setInterceptBack(Boolean interceptBack) {
        this.interceptBack = interceptBack;
    }

    private Boolean interceptRefresh;

    public void setInterceptRefresh(Boolean interceptRefresh) {
        this.interceptRefresh = interceptRefresh;
    }

    public Boolean getInterceptRefresh() {
        return interceptRefresh;
    }
}
