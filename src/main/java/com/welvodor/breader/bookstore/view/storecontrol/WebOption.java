/*
 * Holds three flags saying whether close, back and refresh actions are intercepted. Each is false
 * until it is set, and setInterceptAll writes one value to all three.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

public class WebOption {

    /**
     默认情况下， All， close， back， refresh 都不拦截
     */
    private Boolean interceptClose = false;
    private Boolean interceptBack = false;
    private Boolean interceptRefresh = false;

    /**
     *  全部赋值
     */
    public void setInterceptAll(Boolean isInterceptAll) {
        // Passing null stores null in every flag, so the getters can then return null rather than
        // false.
        this.setInterceptBack(isInterceptAll);
        this.setInterceptClose(isInterceptAll);
        this.setInterceptRefresh(isInterceptAll);
    }

    public Boolean getInterceptClose() {
        return interceptClose;
    }

    public void setInterceptClose(Boolean interceptClose) {
        this.interceptClose = interceptClose;
    }
    public void setInterceptRefresh(Boolean interceptRefresh) {
        this.interceptRefresh = interceptRefresh;
    }
    public void setInterceptBack(Boolean interceptBack) {
        this.interceptBack = interceptBack;
    }

    public Boolean getInterceptRefresh() {
        return interceptRefresh;
    }
    public Boolean getInterceptBack() {
        return interceptBack;
    }
}
