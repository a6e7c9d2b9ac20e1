package com.evrovan.feedads.data.entity.request;

import com.evrovan.feedads.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TplInfo {
    /**
     * 模板ID
     */
    private int tpl_id;
    /**
     * 图片宽度
     */
    private int img_w;
    /**
     * 图片高度
     */
    private int img_h;

    /**
     * No range checks are made: any ints, including zero or negative sizes, are stored as given.
     */
    public TplInfo(int tpl_id, int img_w, int img_h) {
        this.tpl_id = tpl_id;
        this.img_w = img_w;
        this.img_h = img_h;
    }

    public int getImg_h() {
        return img_h;
    }

    public int getImg_w() {
        return img_w;
    }

    public int getTpl_id() {
        return tpl_id;
    }

    public void setImg_h(int img_h) {
        this.img_h = img_h;
    }

    public void setImg_w(int img_w) {
        this.img_w = img_w;
    }

    public void setTpl_id(int tpl_id) {
        this.tpl_id = tpl_id;
    }

    /**
     * All three values are primitive ints, so every key is present in the output even when its
     * value is 0.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tpl_id", tpl_id);
            jsonObject.put("img_w", img_w);
            jsonObject.put("img_h", img_h);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }
}
