/*
 * Filled by Gson from one province entry. citylist starts as an empty list, so a province without
 * cities yields an empty list rather than null, and the picker shows name.
 */
package com.welvodor.breader.usercenter.model;

import com.welvodor.breader.usercenter.view.widget.pickview.model.IPickerViewData;

import java.util.ArrayList;

/**
 * A province of the asset province.json: {"name":"浙江省","citylist":[{"name":"杭州市"},...]}.
 */
public class Province implements IPickerViewData {
    private String name;
    private ArrayList<City> citylist = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<City> getCitylist() {
        return citylist;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
