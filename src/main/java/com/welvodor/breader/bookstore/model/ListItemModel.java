/*
 * Describes one block of a bookstore list: the int type picks which kind of block it is, from the
 * constants below, and the other public fields carry that block's titles, paging and timing
 * values, ad position and loaded native ad, plus its cells in contentList. isSupportItemType tells
 * whether type falls in the handled range.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;

public class ListItemModel {
    /**
     * 推荐标记
     */
    public static final int LIST_ITEM_TYPE_RECOMMEND_MARK = -1;
    /**
     * 广告模块
     */
    public static final int LIST_ITEM_TYPE_AD = -2;
    /**
     * 横幅
     */
    public static final int LIST_ITEM_TYPE_BANNER = 0;
    /**
     * 按钮组
     */
    public static final int LIST_ITEM_TYPE_BUTTON_GROUP = 1;
    /**
     * 每日推荐
     */
    public static final int LIST_ITEM_TYPE_TODAY_RECOMMEND = 2;
    /**
     * 限时特价
     */
    public static final int LIST_ITEM_TYPE_ON_SALE = 3;
    /**
     * 编辑推荐
     */
    public static final int LIST_ITEM_TYPE_EDITOR_RECOMMEND = 4;
    /**
     * 分组, 网格
     */
    public static final int LIST_ITEM_TYPE_GROUP_GRID = 5;
    /**
     * 分组, 横滚
     */
    public static final int LIST_ITEM_TYPE_GROUP_HORIZONTAL = 6;
    /**
     * 分组:竖排列表
     */
    public static final int LIST_ITEM_TYPE_GROUP_VERTICAL = 7;

    /**
     * 左侧图片
     */
    public static final int LIST_ITEM_TYPE_LEFT_PIC = 8;

    /**
     * 大图
     */
    public static final int LIST_ITEM_TYPE_LARGE_PIC = 9;
    /**
     * 三图
     */
    public static final int LIST_ITEM_TYPE_THREE_PIC = 10;
    /**
     * 轮播
     */
    public static final int LIST_ITEM_TYPE_VIEW_FLIPPER = 11;
    /**
     * 排行榜模块
     */
    public static final int LIST_ITEM_TYPE_TOP_LIST = 12;
    /**
     * Defaults to 0, which is LIST_ITEM_TYPE_BANNER, when the no-argument constructor is used.
     */
    public int type;
    public int subType;
    public String title;
    public String subtitle;
    public String classify;

    public long recommendUpdateTimestamp;
    public int changePageNum;
    public boolean isChange;


    public String bookListId;
    public String accordingToBookId;
    public AdConfigModel.AdPosItem adPosItem;
    public BaseNativeAd nativeAd;
    public long endTime;
    public String updateDesc;

    /**
     * Starts as an empty list, so a fresh model has no cells but a non-null list.
     */
    public List<ListItemCellModel> contentList = new ArrayList<>();

    public ListItemModel() {}

    public ListItemModel(int type) {
        this.type = type;
    }

    /**
     * Accepts the inclusive range -2 to 12, which covers every constant above,
     * LIST_ITEM_TYPE_RECOMMEND_MARK (-1) included; for example 12 passes while 13 and -3 fail.
     */
    public boolean isSupportItemType() {
        return type >= LIST_ITEM_TYPE_AD && type <= LIST_ITEM_TYPE_TOP_LIST;
    }
}
