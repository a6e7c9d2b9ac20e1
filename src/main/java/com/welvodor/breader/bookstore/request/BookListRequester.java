/*
 * Fetches one page of a book list from four endpoints that share one reply shape. Each static
 * method puts its own keys into a fresh map. The private constructor then adds userPath and page
 * and calls onStartTaskPost with the endpoint path, and the created object is not kept. All four
 * endpoints parse into BookListModel, so callers handle every list the same way.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.BookListModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书单第 page 页：按书单、子分类（标签、类型、排序筛选）、排行榜或频道模块
 */
public class BookListRequester extends CommonRequest {

    /**
     * Private, so requests come only from the factories. It writes userPath and page into the
     * caller's map, so a factory key with either name would be overwritten.
     */
    private BookListRequester(Activity activity, RequestCallback callback, String path, HashMap<String, String> params,
                              String userPath, int page) {
        super(activity, callback);
        params.put("userPath", userPath);
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + path, params, "");
    }

    /**
     * E.g. bookListId "L7", page 1 and userPath "p" send bookListId=L7, userPath=p and page=1 to
     * /api/bookstore/bookList.
     */
    public static void requestBookList(Activity activity, String userPath, RequestCallback callback, String bookListId,
                                       int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookListId", bookListId);
        new BookListRequester(activity, callback, "/api/bookstore/bookList", params, userPath, page);
    }

    public static void requestSubClassifyBookList(Activity activity, String userPath, RequestCallback callback,
                                                  String subClassifyId, String tagId, int bookType, int sortType, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subClassifyId", subClassifyId);
        // A null tagId goes out as "", and bookType and sortType go as decimal text, e.g. 0 and 2
        // become "0" and "2".
        params.put("tagId", tagId == null ? "" : tagId);
        params.put("bookType", String.valueOf(bookType));
        params.put("sortType", String.valueOf(sortType));
        new BookListRequester(activity, callback, "/api/bookstore/subClassifyBookList", params, userPath, page);
    }

    public static void requestRankingBookList(Activity activity, String userPath, RequestCallback callback,
                                              String rankingId, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rankingId", rankingId);
        new BookListRequester(activity, callback, "/api/bookstore/rankingBookList", params, userPath, page);
    }

    /**
     * channelId comes before callback in this factory's parameter list, unlike the other three
     * factories.
     */
    public static void requestChannelBookList(Activity activity, String userPath, String channelId,
                                              RequestCallback callback, int subType, String accordingToBookId, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelId", channelId == null ? "" : channelId);
        params.put("subType", String.valueOf(subType));
        // Put as given, unlike channelId, where null becomes "".
        params.put("accordingToBookId", accordingToBookId);
        new BookListRequester(activity, callback, "/api/bookstore/channelBookList", params, userPath, page);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookListModel.class);
    }
}
