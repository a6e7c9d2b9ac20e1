/*
 * Wraps a list of InteractBean entries, created empty, and prints it through toString.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import java.util.ArrayList;
import java.util.List;

public class InteractModel {
    public List<InteractBean> adInfoList = new ArrayList<>();

    @Override
    public String toString() {
        return "InteractModel{" +
                "adInfoList=" + adInfoList +
                '}';
    }
}
