/*
 * Filled by Gson from one citylist entry; the picker shows name as given, or null if the entry has
 * none.
 */
package com.welvodor.breader.usercenter.model;

import com.welvodor.breader.usercenter.view.widget.pickview.model.IPickerViewData;

/**
 * A city of a province in the asset province.json: {"name":"杭州市"}.
 */
public class City implements IPickerViewData {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
