/*
 * Mutable holder for one boolean, false until setFlag is called.
 */
package com.welvodor.breader.commonlib.bean;

public class FlagHolder {
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }


}
