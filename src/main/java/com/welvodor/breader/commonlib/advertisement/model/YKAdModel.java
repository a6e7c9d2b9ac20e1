/*
 * Holds a list of YKAdBean entries that starts empty rather than null.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import java.util.ArrayList;
import java.util.List;

public class YKAdModel {
    public List<YKAdBean> data = new ArrayList<>();
}
