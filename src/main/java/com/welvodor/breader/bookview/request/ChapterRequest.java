/*
 * Three static entry points each build a private instance that keeps bookId for parsing, then
 * post. fetch and skip go to the chapter path with the shared params, and buy goes to the
 * buyChapter path with a chapterId. onHandleCode routes the special codes by the callback's type,
 * so the same code means end of book to a LoadCallback and end of prefetch to a SkipCallback.
 * onParserData stores any content in the cache file and the chapter row before the callback's
 * success sees the BookInfo.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookview.helper.RewardLauncher;
import com.welvodor.breader.commonlib.db.ChapterDao;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 章节：取一章的书籍与章节信息（fetch、预取 skip）或买下后取（buy），回复为 BookInfo。可读的章节带
 * content：章节 .bz 文件的 base64，写到 RewardLauncher.getChapterFilePath(bookId, n, ".bz")，并在
 * ChapterDao 记下这一章（时间戳、广告标记），阅读器之后从这份缓存打开它。付费未买的章节没有 content。
 */
public class ChapterRequest extends CommonRequest {
    /** A chapter past the book's end (or before its start): nothing to read there. */
    public static final int CODE_BLOCKED = 120;
    /** The book is gone from the server. */
    public static final int CODE_NO_BOOK = 404;
    /** The balance does not cover the price. */
    public static final int CODE_NO_BALANCE = 180;

    public interface LoadCallback extends RequestCallback {
        void onError(int errorCode, String errorMessage);

        void onBlocked(String tips);
    }

    public interface SkipCallback extends RequestCallback {
        void onSkipComplete();
    }

    /**
     * Kept for onParserData, which needs it for the file path and the chapter row; the book is
     * never taken from the reply.
     */
    private final String bookId;

    private ChapterRequest(Activity activity, String bookId, RequestCallback callback) {
        super(activity, callback);
        this.bookId = bookId;
    }

    /**
     * Fetches chapter chapterNum; arrivalSource tells why (0 reading, 1 opening the book, 2 after
     * ads were removed). callback may be a LoadCallback for the end and error cases.
     */
    public static void fetch(String bookId, int chapterNum, boolean autoBuy, Activity activity, int arrivalSource,
                             String source, String pageInfo, String refreshId, int currentChapter, RequestCallback callback) {
        // chapterNum names the chapter wanted, and currentChapter names the one the reader is on.
        HashMap<String, String> params = params(bookId, chapterNum, source, pageInfo);
        params.put("autoBuy", autoBuy ? "1" : "0");
        params.put("arrivalSource", String.valueOf(arrivalSource));
        // A null refreshId is sent as an empty string.
        params.put("refreshId", refreshId == null ? "" : refreshId);
        params.put("currentChapter", String.valueOf(currentChapter));
        new ChapterRequest(activity, bookId, callback).onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/chapter", params, "");
    }

    /**
     * Prefetches chapter chapterNum ahead of the reader at endChapterNum. A chapter that comes
     * without content (not bought) or past the end ends the prefetch: onSkipComplete.
     */
    public static void skip(String bookId, int chapterNum, Activity activity, String source, String pageInfo,
                            int endChapterNum, final SkipCallback callback) {
        HashMap<String, String> params = params(bookId, chapterNum, source, pageInfo);
        params.put("currentChapter", String.valueOf(endChapterNum));
        // Wrapping the callback lets success filter out paid chapters before they reach the
        // caller. The wrapper is still a SkipCallback, so a blocked chapter also ends the prefetch
        // through onHandleCode.
        new ChapterRequest(activity, bookId, new SkipCallback() {
            @Override
            public void onSkipComplete() {
                callback.onSkipComplete();
            }

            @Override
            public void success(Object data) {
                // A paid, non-free chapter ends the prefetch; its reply has already gone through
                // onParserData. Data that is not a BookInfo is passed straight through.
                if (data instanceof BookInfo && ((BookInfo) data).isPay() && !((BookInfo) data).isFree()) {
                    callback.onSkipComplete();
                } else {
                    callback.success(data);
                }
            }

            @Override
            public void fail(String errorMsg) {
                // Failures are passed on unchanged. The no-book code is only taken for a
                // LoadCallback, so in a prefetch it reaches CommonRequest's handling.
                callback.fail(errorMsg);
            }
        }).onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/chapter", params, "");
    }

    /**
     * Buys chapter chapterId and gets it as fetch does; autoBuy also buys the following chapters
     * as the reader reaches them.
     */
    public static void buy(String bookId, String chapterId, boolean autoBuy, Activity activity, RequestCallback callback) {
        // buy does not use params, so no chapterNum, source or userPath are sent with it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId == null ? "" : chapterId);
        params.put("autoBuy", autoBuy ? "1" : "0");
        new ChapterRequest(activity, bookId, callback).onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/buyChapter", params, "");
    }

    private static HashMap<String, String> params(String bookId, int chapterNum, String source, String pageInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("chapterNum", String.valueOf(chapterNum));
        params.put("source", source == null ? "" : source);
        // pageInfo is sent under the key userPath, and a null source or pageInfo becomes an empty
        // string.
        params.put("userPath", pageInfo == null ? "" : pageInfo);
        return params;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Each code is taken only for the callback type that has a method for it. Anything else,
        // including CODE_NO_BALANCE, goes to CommonRequest.
        if (code == CODE_BLOCKED && listener instanceof LoadCallback) {
            ((LoadCallback) listener).onBlocked(msg);
            return true;
        }
        if (code == CODE_BLOCKED && listener instanceof SkipCallback) {
            ((SkipCallback) listener).onSkipComplete();
            return true;
        }
        if (code == CODE_NO_BOOK && listener instanceof LoadCallback) {
            ((LoadCallback) listener).onError(code, msg);
            return true;
        }
        return super.onHandleCode(code, msg, data);
    }

    /**
     * Runs on the request's worker thread: the content goes to the chapter file and the chapter's
     * row before the reader is told.
     */
    @Override
    public Object onParserData(JSONObject data) throws Exception {
        BookInfo info = GsonUtils.fromJson(data.toString(), BookInfo.class);
        // optString gives an empty string when content is missing, so for an unpaid chapter
        // nothing is written and only its BookInfo is returned.
        String content = data.optString("content");
        if (!TextUtils.isEmpty(content)) {
            // The file is named by the chapter number in the reply, not by the number that was
            // asked for.
            File file = new File(RewardLauncher.getChapterFilePath(bookId, info.getChapterNum(), ".bz"));
            // Creates the book folder for the first chapter; a folder that already exists is left
            // as it is.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The file is created when the stream opens. If the text is not valid Base64,
                // decode throws IllegalArgumentException, finally still closes the stream, and no
                // row is saved.
                out.write(Base64.decode(content, Base64.DEFAULT));
            } finally {
                out.close();
            }
            // The row is written only after the file has been written and closed, so a saved row
            // always follows a complete write; its fields are copied from the reply's BookInfo.
            ChapterInfo chapter = new ChapterInfo();
            chapter.setBookID(bookId);
            chapter.setChapterNum(info.getChapterNum());
            chapter.setChapterId(info.getChapterId());
            chapter.setChapterName(info.getChapterName());
            chapter.setChapterUrl(info.getChapterUrl());
            chapter.setTimestamp(info.getTimestamp());
            chapter.setIsAd(info.isAd());
            new ChapterDao().saveChapter(chapter, true);
        }
        // The same BookInfo is returned whether or not content was stored.
        return info;
    }
}
