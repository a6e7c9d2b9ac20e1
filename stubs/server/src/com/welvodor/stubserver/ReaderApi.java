// Stand-in for the app's API server, which can't be had: the reader's endpoints (catalog, chapters, sales).
package com.welvodor.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.DeflaterOutputStream;

/**
 * The reader's endpoints. A chapter's content is its .bz file as the reader stores it: the title
 * and the paragraphs, one a line, UTF-8, deflated (zlib), sent in base64. Chapters past a book's
 * free ones (data "reader.sale") are sold one by one (VIP offered too), or only with the whole
 * book, for the user's coins and vouchers (vouchers spent first); what each user bought is kept
 * in table "purchases" (username -> "bookId/n", "bookId/*" for the whole book), the one record of
 * purchases that the history's filter reads too; each buy also adds the user centre's consume
 * record.
 */
final class ReaderApi {
    /** Chapters in one catalog page; books in a page of a book-end row. */
    static final int PAGE = 20, ROW = 3;
    /** Reply codes the app's requests handle: past the book's end, no such book, balance too low. */
    static final int BLOCKED = 120, NO_BOOK = 404, NO_BALANCE = 180;
    /** The chapter counts of the batch-buy panel. */
    static final int[] BATCHES = {1, 5, 10, 20, 50, 100};

    private final StubServer server;
    private final Store store;

    private ReaderApi(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer s) {
        ReaderApi api = new ReaderApi(s);
        s.routes.put("/api/book/directory", api::directory);
        s.routes.put("/api/book/chapter", r -> api.chapter(r, true));
        s.routes.put("/api/book/chapterPrice", r -> api.chapter(r, false));
        s.routes.put("/api/book/buyChapter", api::buyChapter);
        s.routes.put("/api/book/buyBook", api::buyBook);
        s.routes.put("/api/book/batchList", api::batchList);
        s.routes.put("/api/book/batchBuy", api::batchBuy);
        s.routes.put("/api/book/jumpChapter", api::jumpChapter);
        s.routes.put("/api/book/readTime", api::readTime);
        s.routes.put("/api/book/readProgress", api::readProgress);
        s.routes.put("/api/book/feedback", api::feedback);
        s.routes.put("/api/book/like", api::like);
        s.routes.put("/api/book/endInfo", api::endInfo);
        s.routes.put("/api/book/endItems", api::endItems);
        s.routes.put("/api/book/urge", api::urge);
        s.routes.put("/api/recharge/huawei/changeInfoMonthly", api::monthlyPlans);
        s.routes.put("/api/book/rewardInfo", api::rewardInfo);
    }

    // ---------------------------------------------------------------- sales

    /** The "reader.sale" line of the book as {free chapters, chapter price, book price}, or null when it is all free. */
    private int[] sale(Store.Book b) {
        for (String line : store.lists.getOrDefault("reader.sale", List.of())) {
            String[] p = line.split("\\|");
            if (p[0].strip().equals(b.id)) {
                return new int[]{Integer.parseInt(p[1].strip()), Integer.parseInt(p[2].strip()), Integer.parseInt(p[3].strip())};
            }
        }
        return null;
    }

    /** A chapter past the book's free ones. */
    private boolean isSold(Store.Book b, int n) {
        int[] sale = sale(b);
        return sale != null && n > sale[0];
    }

    /** The book's sold chapters are sold only with the whole book. */
    private boolean wholeBookOnly(Store.Book b) {
        int[] sale = sale(b);
        return sale != null && sale[2] > 0;
    }

    private Set<String> purchases(Map<String, Object> user) {
        return store.<String, Set<String>>table("purchases")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new TreeSet<>());
    }

    /** The user bought chapters of the book, or the whole book. */
    static boolean bought(Store store, Object username, String bookId) {
        synchronized (store) {
            return store.<String, Set<String>>table("purchases").getOrDefault(String.valueOf(username), Set.of())
                    .stream().anyMatch(p -> p.startsWith(bookId + "/"));
        }
    }

    /** The user may read chapter n: free, bought, or the whole book bought. */
    private boolean owns(Map<String, Object> user, Store.Book b, int n) {
        synchronized (store) {
            Set<String> bought = purchases(user);
            return !isSold(b, n) || bought.contains(b.id + "/" + n) || bought.contains(b.id + "/*");
        }
    }

    private static int intOf(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
    }

    /** Spends price from the user's vouchers, then coins; 180 when both together fall short. */
    private void pay(Map<String, Object> user, int price) throws StubServer.Fail {
        synchronized (store) {
            int scrolls = intOf(user.get("scrolls"));
            int balance = intOf(user.get("balance"));
            if (price > scrolls + balance) {
                throw new StubServer.Fail(NO_BALANCE, "余额不足，请先充值");
            }
            int fromScrolls = Math.min(scrolls, price);
            user.put("scrolls", scrolls - fromScrolls);
            user.put("balance", balance - (price - fromScrolls));
        }
    }

    /** Buys chapter n for the user when it is sold, not owned and sold by the chapter. */
    private void buy(Map<String, Object> user, Store.Book b, int n) throws StubServer.Fail {
        if (owns(user, b, n)) {
            return;
        }
        if (wholeBookOnly(b)) {
            throw new StubServer.Fail(103, "本书仅支持购买全本");
        }
        synchronized (store) {
            pay(user, sale(b)[1]);
            purchases(user).add(b.id + "/" + n);
            UserApi.addConsumeRecord(store, user, "chapter", b.get("name"), b.chapters.get(n - 1).title + " -" + sale(b)[1] + "书币");
        }
    }

    /** The sold chapters from n on (at most count) that the user does not own yet. */
    private List<Integer> unowned(Map<String, Object> user, Store.Book b, int n, int count) {
        List<Integer> chapters = new ArrayList<>();
        for (int i = Math.max(1, n); i <= b.chapters.size() && chapters.size() < count; i++) {
            if (!owns(user, b, i)) {
                chapters.add(i);
            }
        }
        return chapters;
    }

    // ---------------------------------------------------------------- replies

    private Map<String, Object> account(Map<String, Object> user) {
        return Json.obj("balance", user.get("balance"), "scrolls", user.get("scrolls"));
    }

    private Map<String, Object> book(StubServer.Req r, Store.Book b) {
        return Json.obj("bookId", b.id, "bookName", b.get("name"), "author", b.get("author"),
                "bookCoverUrl", r.host + b.get("cover"), "intro", b.get("intro"), "classify", b.get("category"),
                "retention", b.get("status"), "isSerial", "连载".equals(b.get("status")), "chapterTotalNum", b.chapters.size());
    }

    /** Chapter n as the app's BookInfo reads it, with the file content when asked for and the user owns it. */
    private Map<String, Object> chapterReply(StubServer.Req r, Map<String, Object> user, Store.Book b, int n, boolean content) {
        int[] sale = sale(b);
        boolean owned = owns(user, b, n);
        Map<String, Object> m = book(r, b);
        m.putAll(Json.obj("fileType", 0, "timestamp", "1", "chapterNum", n, "chapterId", String.valueOf(n),
                "chapterName", b.chapters.get(n - 1).title, "chapterUrl", "",
                "chapterPrice", sale == null ? 0 : sale[1], "bookPrice", sale == null ? 0 : sale[2],
                "isPay", !owned, "isFree", !isSold(b, n), "isBuyBook", !owned && wholeBookOnly(b),
                "isAd", store.lists.getOrDefault("reader.ad", List.of()).contains(b.id + "|" + n), "canVip", isSold(b, n) && !wholeBookOnly(b) ? 1 : 0, "accountInfo", account(user)));
        if (content && owned) {
            m.put("content", chapterFile(b.chapters.get(n - 1)));
        }
        return m;
    }

    /** The chapter's .bz file in base64: title and paragraphs, a line each, UTF-8, deflated. */
    static String chapterFile(Store.Chapter c) {
        StringBuilder text = new StringBuilder(c.title);
        for (String p : c.paragraphs) {
            text.append('\n').append(p);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return Crypto.b64(bytes.toByteArray());
    }

    // ---------------------------------------------------------------- endpoints

    /** A page of the catalog: from chapterNum on (direction "1"), or the chapters before it ("0"). */
    private Object directory(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        int from = intParam(r, "chapterNum", 1);
        int first = "0".equals(r.param("direction")) ? Math.max(1, from - PAGE) : Math.max(1, from);
        int last = "0".equals(r.param("direction")) ? from - 1 : Math.min(b.chapters.size(), first + PAGE - 1);
        List<Object> list = new ArrayList<>();
        for (int n = first; n <= last; n++) {
            list.add(Json.obj("chapterNum", n, "chapterName", b.chapters.get(n - 1).title,
                    "isVipChapter", isSold(b, n), "isPay", isSold(b, n) && owns(user, b, n)));
        }
        return Json.obj("list", list, "isAd", 0);
    }

    /**
     * Chapter chapterNum (with its content when withContent and the user owns it). A sold chapter
     * is bought on the way when the request or the user's earlier choice asks for automatic buying
     * and the balance covers it.
     */
    private Object chapter(StubServer.Req r, boolean withContent) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        int n = intParam(r, "chapterNum", 1);
        if (n < 1 || n > b.chapters.size()) {
            throw new StubServer.Fail(BLOCKED, n < 1 ? "已经是第一章了" : "已经是最后一章了");
        }
        if (withContent) {
            StoreApi.opened(store, user, b.id);
        }
        boolean autoBuy = "1".equals(r.param("autoBuy")) || autoBuyBooks(user).contains(b.id);
        if (withContent && autoBuy && !owns(user, b, n) && !wholeBookOnly(b)) {
            try {
                buy(user, b, n);
            } catch (StubServer.Fail notEnough) {
                // the reader sees the chapter unbought and offers to buy it
            }
        }
        return chapterReply(r, user, b, n, withContent);
    }

    private Set<String> autoBuyBooks(Map<String, Object> user) {
        return store.<String, Set<String>>table("autoBuy")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new TreeSet<>());
    }

    /** Buys chapter chapterId and replies with it; autoBuy 1 also buys the next ones as they are read. */
    private Object buyChapter(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        int n = intParam(r, "chapterId", 0);
        if (n < 1 || n > b.chapters.size()) {
            throw new StubServer.Fail(BLOCKED, "章节不存在");
        }
        buy(user, b, n);
        if ("1".equals(r.param("autoBuy"))) {
            synchronized (store) {
                autoBuyBooks(user).add(b.id);
            }
        }
        return chapterReply(r, user, b, n, true);
    }

    /** The whole book: its book price, or else the price of the sold chapters not bought yet. */
    private Object buyBook(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        int[] sale = sale(b);
        if (sale == null || purchases(user).contains(b.id + "/*")) {
            return Json.obj();
        }
        synchronized (store) {
            int price = sale[2] > 0 ? sale[2] : sale[1] * unowned(user, b, 1, Integer.MAX_VALUE).size();
            pay(user, price);
            purchases(user).add(b.id + "/*");
            UserApi.addConsumeRecord(store, user, "book", b.get("name"), "全本 -" + price + "书币");
        }
        return Json.obj("accountInfo", account(user));
    }

    private Object batchList(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        int n = intParam(r, "chapterNum", 1);
        int[] sale = sale(b);
        int price = sale == null ? 0 : sale[1];
        List<Object> batches = new ArrayList<>();
        for (int count : BATCHES) {
            int num = unowned(user, b, n, count).size();
            batches.add(Json.obj("batchId", String.valueOf(count), "title", "后" + count + "章",
                    "subTitle", num * price + "书币", "buyNum", num, "price", num * price));
        }
        return Json.obj("bookInfo", Json.obj("bookId", b.id, "isBuyBook", wholeBookOnly(b), "bookPrice", sale == null ? 0 : sale[2]),
                "accountInfo", account(user), "batchInfoList", batches);
    }

    /** Buys the next batchId unbought chapters from chapterNum on, together. */
    private Object batchBuy(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        if (wholeBookOnly(b)) {
            throw new StubServer.Fail(103, "本书仅支持购买全本");
        }
        List<Integer> chapters = unowned(user, b, intParam(r, "chapterNum", 1), intParam(r, "batchId", 1));
        synchronized (store) {
            int price = chapters.size() * (sale(b) == null ? 0 : sale(b)[1]);
            pay(user, price);
            for (int n : chapters) {
                purchases(user).add(b.id + "/" + n);
            }
            if (!chapters.isEmpty()) {
                UserApi.addConsumeRecord(store, user, "chapter", b.get("name"), chapters.size() + "章 -" + price + "书币");
            }
        }
        return Json.obj("accountInfo", account(user));
    }

    /** The chapter at percent (0–100) of the book. */
    private Object jumpChapter(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        double percent;
        try {
            percent = Double.parseDouble(r.param("percent"));
        } catch (NumberFormatException e) {
            percent = 0;
        }
        int n = (int) Math.max(1, Math.min(b.chapters.size(), Math.ceil(percent / 100 * b.chapters.size())));
        return chapterReply(r, user, b, n, false);
    }

    private Map<String, Map<String, Object>> progress(Map<String, Object> user) {
        return store.<String, Map<String, Map<String, Object>>>table("readProgress")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new LinkedHashMap<>());
    }

    /** Keeps where the user is in the book and adds the seconds read to the user's reading time. */
    private Object readTime(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        int seconds = Math.max(0, intParam(r, "readTime", 0));
        synchronized (store) {
            progress(user).put(b.id, Json.obj("chapterNum", intParam(r, "chapterNum", 1),
                    "elementOffset", intParam(r, "elementOffset", 0)));
            user.put("readTime", intOf(user.get("readTime")) + seconds);
            user.put("todayReadTime", intOf(user.get("todayReadTime")) + seconds);
        }
        return Json.obj();
    }

    /** The position kept for the book, with the question the reader asks; empty when there is none. */
    private Object readProgress(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        Map<String, Object> at;
        synchronized (store) {
            at = progress(user).get(b.id);
        }
        if (at == null) {
            return Json.obj();
        }
        Map<String, Object> reply = new LinkedHashMap<>(at);
        reply.put("tip", "云端进度在《" + b.get("name") + "》" + b.chapters.get(intOf(at.get("chapterNum")) - 1).title + "，是否跳转？");
        return reply;
    }

    /** Keeps a content error report with its page picture. */
    private Object feedback(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        book(r);
        Map<Integer, Map<String, Object>> reports = store.table("feedback");
        synchronized (store) {
            reports.put(reports.size(), Json.obj("username", user.get("username"), "bookId", r.param("bookId"),
                    "chapterNum", r.param("chapterNum"), "type", r.param("type"), "image", r.files.get("image")));
        }
        return Json.obj();
    }

    private Object like(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        synchronized (store) {
            store.<String, Boolean>table("likes").put(user.get("username") + "/" + b.id, "1".equals(r.param("isLike")));
        }
        return Json.obj();
    }

    /** A book as a book-end cell: its cover and the link to its detail page. */
    private Map<String, Object> cell(StubServer.Req r, Store.Book b) {
        Map<String, Object> m = book(r, b);
        m.put("picUrl", r.host + b.get("cover"));
        m.put("scheme", "breader://bookstore/bookDetails?bookId=" + b.id);
        return m;
    }

    /** Page pageNum (1-based) of the books other than bookId, ROW a page. */
    private List<Object> otherBooks(StubServer.Req r, String bookId, int pageNum) {
        List<Object> cells = new ArrayList<>();
        int index = 0;
        for (Store.Book b : store.books.values()) {
            if (!b.id.equals(bookId) && index++ / ROW == pageNum - 1) {
                cells.add(cell(r, b));
            }
        }
        return cells;
    }

    /** The book-end page: a banner row, a cover row and a book row of other books, and the urge count. */
    private Object endInfo(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        List<Object> rows = new ArrayList<>();
        rows.add(Json.obj("type", 0, "subType", 0, "accordingToBookId", b.id, "pageNum", 1, "title", "",
                "isChange", false, "contentList", otherBooks(r, b.id, 1)));
        rows.add(Json.obj("type", 6, "subType", 6, "accordingToBookId", b.id, "pageNum", 2, "title", "同类热门",
                "isChange", true, "contentList", otherBooks(r, b.id, 1)));
        rows.add(Json.obj("type", 7, "subType", 7, "accordingToBookId", b.id, "pageNum", 2, "title", "读过这本书的人还在读",
                "isChange", true, "contentList", otherBooks(r, b.id, 2)));
        Set<String> urged = store.<String, Set<String>>table("urges").computeIfAbsent(b.id, k -> new TreeSet<>());
        return Json.obj("ItemInfo", rows,
                "bookInfo", Json.obj("isSerial", "连载".equals(b.get("status")) ? 1 : 0, "bookId", b.id,
                        "chapterId", String.valueOf(b.chapters.size())),
                "urgeInfo", Json.obj("status", urged.contains(String.valueOf(user.get("username"))) ? 1 : 0,
                        "count", urged.size()));
    }

    private Object endItems(StubServer.Req r) {
        return Json.obj("contentList", otherBooks(r, r.param("accordingToBookId"), intParam(r, "pageNum", 1)));
    }

    /** Counts the user once among the readers urging the book's author on. */
    private Object urge(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        synchronized (store) {
            store.<String, Set<String>>table("urges").computeIfAbsent(b.id, k -> new TreeSet<>())
                    .add(String.valueOf(user.get("username")));
        }
        return Json.obj();
    }

    /** The monthly ad-free plans (data "reader.plan=<title>|<price>|<old price>|<goodsId>", the first one the default). */
    private Object monthlyPlans(StubServer.Req r) throws StubServer.Fail {
        server.caller(r);
        List<Object> plans = new ArrayList<>();
        for (String line : store.lists.getOrDefault("reader.plan", List.of())) {
            String[] p = line.split("\\|");
            plans.add(Json.obj("pic", "", "title", p[0], "money", p[1], "oldCoin", p[2], "goodsId", p[3],
                    "isDefault", plans.isEmpty() ? 1 : 0));
        }
        return Json.obj("userInfo", Json.obj("monthlyExpireDate", ""), "chargeInfoList", plans);
    }

    /** The reward offer: the amounts of the store's "store.reward" lines, the caller's coins, the book's tippers. */
    private Object rewardInfo(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        Store.Book b = book(r);
        List<Object> pays = new ArrayList<>();
        for (String line : store.lists.getOrDefault("store.reward", List.of())) {
            String[] p = line.split("\\|");
            pays.add(Json.obj("rewardId", p[0], "rewardMoney", p[1] + "书币"));
        }
        List<Object> tippers = new ArrayList<>();
        for (Object tip : store.<Integer, Map<String, Object>>table("rewards").values()) {
            if (b.id.equals(((Map<?, ?>) tip).get("bookId"))) {
                tippers.add(Json.obj("username", ((Map<?, ?>) tip).get("username")));
            }
        }
        return Json.obj("account", String.valueOf(user.get("balance")), "rewardPays", pays, "userInfos", tippers);
    }

    // ---------------------------------------------------------------- helpers

    private Store.Book book(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = store.books.get(r.param("bookId"));
        if (b == null) {
            throw new StubServer.Fail(NO_BOOK, "书籍不存在");
        }
        return b;
    }

    private static int intParam(StubServer.Req r, String key, int def) {
        try {
            return Integer.parseInt(r.param(key).strip());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
