// Stand-in for the app's API server, which can't be had: the store's screens, the shelf's update
// check and the reading history.
package com.welvodor.stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Search, book details and recommendations, comments and replies, book lists (by list,
 * sub-classify, ranking or channel row), rankings, library, editor picks, events, shelf update
 * counts, reading history, rewards and shares, from the data file's books and "store.*" lines
 * and what clients post. Pages are PAGE items long; past the end a page is empty.
 */
final class StoreApi {
    static final int PAGE = 5;
    private final StubServer server;
    private final Store store;

    private StoreApi(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer s) {
        StoreApi a = new StoreApi(s);
        s.routes.put("/api/bookstore/search", r -> a.search(r, false));
        s.routes.put("/api/bookstore/fuzzySearch", r -> a.search(r, true));
        s.routes.put("/api/bookstore/bookDetail", a::bookDetail);
        s.routes.put("/api/bookstore/recommendList", a::recommendList);
        s.routes.put("/api/bookstore/commentList", a::commentList);
        s.routes.put("/api/bookstore/commentPost", a::commentPost);
        s.routes.put("/api/bookstore/commentReplyList", a::replyList);
        s.routes.put("/api/bookstore/commentReply", a::reply);
        s.routes.put("/api/bookstore/bookList", a::bookList);
        s.routes.put("/api/bookstore/subClassifyBookList", a::subClassifyBookList);
        s.routes.put("/api/bookstore/rankingBookList", a::rankingBookList);
        s.routes.put("/api/bookstore/channelBookList", a::channelBookList);
        s.routes.put("/api/bookstore/rankingClassify", a::rankingClassify);
        s.routes.put("/api/bookstore/classifyList", a::classifyList);
        s.routes.put("/api/bookstore/editorRecommend", a::editorRecommend);
        s.routes.put("/api/bookstore/editorList", a::editorList);
        s.routes.put("/api/operation/eventList", a::eventList);
        s.routes.put("/api/bookshelf/bookUpdate", a::bookUpdate);
        s.routes.put("/api/history/list", a::historyList);
        s.routes.put("/api/history/delete", a::historyDelete);
        s.routes.put("/api/bookstore/reward", a::reward);
        s.routes.put("/api/share/bookShare", a::bookShare);
        s.routes.put("/api/share/record", a::shareRecord);
    }

    // ---------------------------------------------------------------- helpers

    /** The "store.<name>" lines of the data file, each split at '|'. */
    private List<String[]> lines(String name) {
        List<String[]> out = new ArrayList<>();
        for (String line : store.lists.getOrDefault("store." + name, List.of())) {
            out.add(line.split("\\|", -1));
        }
        return out;
    }

    private static int page(StubServer.Req r) {
        return Math.max(1, StubServer.bookstoreInt(r, "page", 1));
    }

    /** Page `page` (1-based) of the list. */
    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private Store.Book book(String id) throws StubServer.Fail {
        Store.Book b = store.books.get(id);
        if (b == null) {
            throw new StubServer.Fail(201, "书籍不存在");
        }
        return b;
    }

    /** The books the ids name, in that order; unknown ids are skipped. */
    private List<Store.Book> books(String commaIds) {
        List<Store.Book> out = new ArrayList<>();
        for (String id : commaIds.split(",")) {
            if (store.books.containsKey(id.strip())) {
                out.add(store.books.get(id.strip()));
            }
        }
        return out;
    }

    private List<Store.Book> books(Predicate<Store.Book> which) {
        List<Store.Book> out = new ArrayList<>(store.books.values());
        out.removeIf(which.negate());
        return out;
    }

    /** A book as a list row reads it: the shelf's fields plus its tags as tag1..tag3. */
    private Map<String, Object> info(StubServer.Req r, Store.Book b) {
        Map<String, Object> m = server.shelfBook(r, b);
        String[] tags = b.get("tags").isEmpty() ? new String[0] : b.get("tags").split(",");
        for (int i = 0; i < 3; i++) {
            m.put("tag" + (i + 1), i < tags.length ? tags[i] : "");
        }
        return m;
    }

    private List<Object> infos(StubServer.Req r, List<Store.Book> books) {
        List<Object> out = new ArrayList<>();
        for (Store.Book b : books) {
            out.add(info(r, b));
        }
        return out;
    }

    private static int words(Store.Book b) {
        return b.get("wordCount").matches("\\d+") ? Integer.parseInt(b.get("wordCount")) : 0;
    }

    private static long millis(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------- search

    /**
     * Books whose name or author (full search: also category) contains the keyword, the match in
     * the name marked in the theme colour; totalNum counts all matches.
     */
    private Object search(StubServer.Req r, boolean fuzzy) throws StubServer.Fail {
        String keyword = r.param("keyword").strip();
        if (keyword.isEmpty()) {
            throw new StubServer.Fail(103, "请输入关键词");
        }
        List<Store.Book> found = books(b -> b.get("name").contains(keyword) || b.get("author").contains(keyword)
                || !fuzzy && b.get("category").contains(keyword));
        List<Object> rows = new ArrayList<>();
        for (Store.Book b : pageOf(found, page(r))) {
            Map<String, Object> m = info(r, b);
            m.put("bookName", b.get("name").replace(keyword, "<font color=\"#2E7D32\">" + keyword + "</font>"));
            rows.add(m);
        }
        return Json.obj("bookInfoList", rows, "totalNum", found.size());
    }

    // ---------------------------------------------------------------- book details

    /**
     * The book with its grade and comment count from its comments, newest chapter and copyright;
     * free unless the reader's "reader.sale" line sells it (price: the book's or a chapter's).
     */
    private Map<String, Object> detailInfo(StubServer.Req r, Store.Book b) {
        Map<String, Object> m = info(r, b);
        List<Map<String, Object>> comments = comments(b.id);
        double grades = 0;
        for (Map<String, Object> c : comments) {
            grades += ((Number) c.get("grade")).doubleValue();
        }
        String[] sale = null;
        for (String line : store.lists.getOrDefault("reader.sale", List.of())) {
            sale = line.startsWith(b.id + "|") ? line.split("\\|") : sale;
        }
        String pick = "";
        for (String[] p : lines("pick")) {
            pick = p[1].equals(b.id) ? p[2] : pick;
        }
        m.putAll(Json.obj("commentNum", comments.size(), "gradeNum", comments.size(),
                "grade", comments.isEmpty() ? 0 : Math.round(grades / comments.size() * 10) / 10.0,
                "newestChapter", b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1).title,
                "totalWords", words(b), "updateTime", System.currentTimeMillis() - 2 * 3600000L,
                "update", b.get("status"), "recommend", pick, "isFree", sale == null,
                "price", sale == null ? words(b) / 1000 + "书币" : !sale[3].equals("0") ? sale[3] + "书币/本" : sale[2] + "书币/章",
                "copyright", "本书由" + b.get("author") + "授权BK阅读电子版"));
        return m;
    }

    /** Serving a book's details (or, in the reader, its chapters) puts it at the top of the caller's reading history. */
    private Object bookDetail(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = book(r.param("bookId"));
        opened(store, server.caller(r), b.id);
        List<Map<String, Object>> comments = comments(b.id);
        return Json.obj("bookInfo", detailInfo(r, b), "commentList", rows(comments.subList(0, Math.min(3, comments.size()))),
                "recommend", Json.obj("recommendList", infos(r, pageOf3(related(b), 1)), "subType", 0,
                        "accordingToBookId", b.id));
    }

    /** Other books of the book's channel. */
    private List<Store.Book> related(Store.Book b) {
        return books(o -> !o.id.equals(b.id) && o.get("channel").equals(b.get("channel")));
    }

    /** Recommendations come three at a time. */
    private static <T> List<T> pageOf3(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * 3);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 3)));
    }

    private Object recommendList(StubServer.Req r) throws StubServer.Fail {
        return Json.obj("recommendList", infos(r, pageOf3(related(book(r.param("bookId"))), page(r))));
    }

    // ---------------------------------------------------------------- comments

    /**
     * All comments by id: the data file's "store.comment=bookId|name|grade|content|days ago"
     * (ids c1, c2, ...) and its "store.reply=commentId|name|content" replies, then those posted.
     */
    private Map<String, Map<String, Object>> allComments() {
        Map<String, Map<String, Object>> all = store.table("comments");
        synchronized (store) {
            if (all.isEmpty()) {
                long now = System.currentTimeMillis();
                for (String[] c : lines("comment")) {
                    String id = "c" + (all.size() + 1);
                    all.put(id, Json.obj("commentId", id, "bookId", c[0], "name", c[1], "headUrl", "",
                            "grade", Float.parseFloat(c[2]), "content", c[3],
                            "time", now - Long.parseLong(c[4]) * 86400000L, "replyNum", 0, "replies", new ArrayList<>()));
                }
                for (String[] p : lines("reply")) {
                    addReply(all.get(p[0]), p[1], "", p[2], now);
                }
            }
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    private static void addReply(Map<String, Object> comment, String name, String headUrl, String content, long time) {
        ((List<Object>) comment.get("replies")).add(0, Json.obj("name", name, "headUrl", headUrl, "content", content, "time", time));
        comment.put("replyNum", ((Number) comment.get("replyNum")).intValue() + 1);
    }

    /** A book's comments, newest first. */
    private List<Map<String, Object>> comments(String bookId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : allComments().values()) {
            if (c.get("bookId").equals(bookId)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing(c -> -((Number) c.get("time")).longValue()));
        return out;
    }

    /** A comment as the app reads it (without its replies). */
    private static Map<String, Object> comment(Map<String, Object> c) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        m.remove("replies");
        m.remove("bookId");
        return m;
    }

    private static List<Object> rows(List<Map<String, Object>> comments) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            out.add(comment(c));
        }
        return out;
    }

    private Object commentList(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = book(r.param("bookId"));
        return Json.obj("commentList", rows(pageOf(comments(b.id), page(r))), "bookInfo", detailInfo(r, b));
    }

    /** Posting needs a signed-in user with a bound phone; the poster's nickname and avatar show. */
    private Map<String, Object> poster(StubServer.Req r) throws StubServer.Fail {
        if (r.sessionId().isEmpty()) {
            throw new StubServer.Fail(102, "请先登录");
        }
        Map<String, Object> user = server.caller(r);
        if (String.valueOf(user.get("phoneNum")).isEmpty()) {
            throw new StubServer.Fail(107, "请先绑定手机");
        }
        if (r.param("content").isBlank()) {
            throw new StubServer.Fail(103, "内容不能为空");
        }
        return user;
    }

    /** A new comment on the book: stars 0..10 (missing: 0), content up to 120 characters. */
    private Object commentPost(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = book(r.param("bookId"));
        Map<String, Object> user = poster(r);
        int stars = Math.max(0, Math.min(10, StubServer.bookstoreInt(r, "stars", 0)));
        Map<String, Map<String, Object>> all = allComments();
        synchronized (store) {
            String id = "c" + (all.size() + 1);
            all.put(id, Json.obj("commentId", id, "bookId", b.id, "name", user.get("nickname"), "headUrl", user.get("avatarUrl"),
                    "grade", (float) stars, "content", r.param("content").strip(), "time", System.currentTimeMillis(),
                    "replyNum", 0, "replies", new ArrayList<>()));
            return Json.obj("commentId", id);
        }
    }

    private Map<String, Object> commentById(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> c = allComments().get(r.param("commentId"));
        if (c == null) {
            throw new StubServer.Fail(202, "点评不存在");
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private Object replyList(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> c = commentById(r);
        return Json.obj("replyList", pageOf((List<Object>) c.get("replies"), page(r)), "commentInfo", comment(c));
    }

    private Object reply(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> c = commentById(r);
        Map<String, Object> user = poster(r);
        synchronized (store) {
            addReply(c, String.valueOf(user.get("nickname")), String.valueOf(user.get("avatarUrl")),
                    r.param("content").strip(), System.currentTimeMillis());
        }
        return Json.obj();
    }

    // ---------------------------------------------------------------- book lists

    private static Map<String, Object> item(String k1, Object v1, String k2, Object v2) {
        return Json.obj(k1, v1, k2, v2);
    }

    private Map<String, Object> list(StubServer.Req r, String title, List<Store.Book> books) {
        return Json.obj("title", title, "bookInfoList", infos(r, pageOf(books, page(r))));
    }

    /** A "store.booklist=id|channel|title|bookIds" list. */
    private Object bookList(StubServer.Req r) throws StubServer.Fail {
        for (String[] l : lines("booklist")) {
            if (l[0].equals(r.param("bookListId"))) {
                return list(r, l[2], books(l[3]));
            }
        }
        throw new StubServer.Fail(203, "书单不存在");
    }

    /**
     * A sub-classify is a category: its books, filtered by tag ("" all), type (1 serial, 2
     * finished) and sorted by sort (1 most words first), with the filters to choose from.
     */
    private Object subClassifyBookList(StubServer.Req r) {
        String category = r.param("subClassifyId");
        String tag = r.param("tagId");
        int type = StubServer.bookstoreInt(r, "bookType", 0);
        List<Store.Book> inCategory = books(b -> b.get("category").equals(category));
        List<Object> tags = new ArrayList<>(List.of(item("tagId", "", "tagName", "全部")));
        List<String> seen = new ArrayList<>();
        for (Store.Book b : inCategory) {
            for (String t : b.get("tags").isEmpty() ? new String[0] : b.get("tags").split(",")) {
                if (!seen.contains(t)) {
                    seen.add(t);
                    tags.add(item("tagId", t, "tagName", t));
                }
            }
        }
        List<Store.Book> books = new ArrayList<>(inCategory);
        books.removeIf(b -> !tag.isEmpty() && !("," + b.get("tags") + ",").contains("," + tag + ",")
                || type == 1 && !"连载".equals(b.get("status")) || type == 2 && !"完结".equals(b.get("status")));
        if (StubServer.bookstoreInt(r, "sortType", 0) == 1) {
            books.sort(Comparator.comparing(b -> -words(b)));
        }
        Map<String, Object> out = list(r, category, books);
        out.put("tagList", tags);
        out.put("bookTypeList", List.of(item("bookType", 0, "bookTypeName", "全部"),
                item("bookType", 1, "bookTypeName", "连载"), item("bookType", 2, "bookTypeName", "完结")));
        out.put("bookSortList", List.of(item("bookSort", 0, "bookSortName", "默认"), item("bookSort", 1, "bookSortName", "字数")));
        return out;
    }

    /** A "store.ranking=classifyId|classifyName|rankingId|rankingName|bookIds" ranking. */
    private Object rankingBookList(StubServer.Req r) throws StubServer.Fail {
        for (String[] l : lines("ranking")) {
            if (l[2].equals(r.param("rankingId"))) {
                return list(r, l[3], books(l[4]));
            }
        }
        throw new StubServer.Fail(203, "榜单不存在");
    }

    /** A channel row's "more": the books related to accordingToBookId, else the channel's books. */
    private Object channelBookList(StubServer.Req r) throws StubServer.Fail {
        String according = r.param("accordingToBookId");
        if (!according.isEmpty() && !according.equals("0")) {
            return list(r, "相关推荐", related(book(according)));
        }
        String channel = r.param("channelId").isEmpty() ? "1" : r.param("channelId");
        int subType = StubServer.bookstoreInt(r, "subType", 0);
        return list(r, subType == 2 ? "今日推荐" : subType == 7 ? "精品好书" : "更多好书", server.bookstoreBooks(channel));
    }

    private Object rankingClassify(StubServer.Req r) {
        Map<String, Map<String, Object>> classifies = new LinkedHashMap<>();
        for (String[] l : lines("ranking")) {
            Map<String, Object> c = classifies.computeIfAbsent(l[0],
                    id -> Json.obj("classifyId", id, "classifyName", l[1], "rankingList", new ArrayList<>()));
            @SuppressWarnings("unchecked")
            List<Object> rankings = (List<Object>) c.get("rankingList");
            rankings.add(item("rankingId", l[2], "rankingName", l[3]));
        }
        return Json.obj("classifyList", new ArrayList<>(classifies.values()));
    }

    /** One classify a channel: its book lists (covers of their first book) and its categories. */
    private Object classifyList(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (String channel : store.channels) {
            List<Object> operations = new ArrayList<>();
            for (String[] l : lines("booklist")) {
                if (l[1].equals(channel) && !books(l[3]).isEmpty()) {
                    operations.add(item("picUrl", r.host + books(l[3]).get(0).get("cover"), "bookListId", l[0]));
                }
            }
            Map<String, Object> subs = new LinkedHashMap<>();
            List<Store.Book> inChannel = books(b -> b.get("channel").equals(channel));
            for (Store.Book b : inChannel) {
                String category = b.get("category");
                long count = inChannel.stream().filter(o -> o.get("category").equals(category)).count();
                subs.putIfAbsent(category, Json.obj("picUrl", r.host + b.get("cover"), "subClassifyName", category,
                        "totalNum", count + "本", "subClassifyId", category));
            }
            out.add(Json.obj("classifyName", channel, "totalNum", inChannel.size(), "newlyNum", 0,
                    "operationList", operations, "subClassifyList", new ArrayList<>(subs.values())));
        }
        return Json.obj("classifyList", out);
    }

    // ---------------------------------------------------------------- editors and events

    /** The "store.editor=id|name|intro" editors. */
    private Map<String, Object> editor(String[] e) {
        return Json.obj("editorId", e[0], "editorName", e[1], "editorIntro", e[2], "editorIconUrl", "");
    }

    private Object editorList(StubServer.Req r) {
        List<Object> editors = new ArrayList<>();
        for (String[] e : lines("editor")) {
            editors.add(editor(e));
        }
        return Json.obj("editorList", pageOf(editors, page(r)));
    }

    /** The "store.pick=editorId|bookId|why|yyyy-MM-dd" picks of one editor (all when editorId is empty). */
    private Object editorRecommend(StubServer.Req r) throws StubServer.Fail {
        List<Object> picks = new ArrayList<>();
        for (String[] p : lines("pick")) {
            for (String[] e : lines("editor")) {
                if (e[0].equals(p[0]) && (r.param("editorId").isEmpty() || r.param("editorId").equals(p[0]))) {
                    picks.add(Json.obj("editorInfo", editor(e), "editorRecommend", p[2],
                            "bookInfo", info(r, book(p[1])), "recommendTime", millis(p[3])));
                }
            }
        }
        return Json.obj("editorRecommendList", pageOf(picks, page(r)));
    }

    /** The "store.event=title|subTitle|tag|picture path|scheme" events. */
    private Object eventList(StubServer.Req r) {
        List<Object> events = new ArrayList<>();
        for (String[] e : lines("event")) {
            events.add(Json.obj("title", e[0], "subTitle", e[1], "tag", e[2], "picUrl", r.host + e[3], "scheme", e[4]));
        }
        return Json.obj("eventList", pageOf(events, page(r)));
    }

    // ---------------------------------------------------------------- shelf and history

    /** The chapter count of each named book, for the shelf's update badges. */
    private Object bookUpdate(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Book b : books(r.param("bookIds"))) {
            out.add(item("bookId", b.id, "chapterTotalNum", b.chapters.size()));
        }
        return Json.obj("bookList", out);
    }

    /** The caller's history: book id to the time it was last opened, oldest first. */
    private Map<String, Long> history(StubServer.Req r) throws StubServer.Fail {
        return history(store, server.caller(r));
    }

    private static Map<String, Long> history(Store store, Map<String, Object> user) {
        return store.<String, Map<String, Long>>table("history")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new LinkedHashMap<>());
    }

    static void opened(Store store, Map<String, Object> user, String bookId) {
        synchronized (store) {
            Map<String, Long> history = history(store, user);
            history.remove(bookId);
            history.put(bookId, System.currentTimeMillis());
        }
    }

    /** Newest first; filter 1 only books the caller bought in the reader (chapters or whole), 2 only the others. */
    private Object historyList(StubServer.Req r) throws StubServer.Fail {
        int filter = StubServer.bookstoreInt(r, "filter", 0);
        Object user = server.caller(r).get("username");
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : history(r).entrySet()) {
            if (filter == 0 || filter == 1 == ReaderApi.bought(store, user, e.getKey())) {
                Map<String, Object> m = info(r, store.books.get(e.getKey()));
                m.put("downloadTime", e.getValue());
                out.add(0, m);
            }
        }
        return Json.obj("bookInfoList", out);
    }

    private Object historyDelete(StubServer.Req r) throws StubServer.Fail {
        Map<String, Long> history = history(r);
        synchronized (store) {
            for (String id : r.param("bookIds").split(",")) {
                history.remove(id.strip());
            }
        }
        return Json.obj();
    }

    // ---------------------------------------------------------------- rewards and shares

    /** A "store.reward=rewardId|amount" tip to the book's author, paid from the caller's balance. */
    private Object reward(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = book(r.param("bookId"));
        Map<String, Object> user = server.caller(r);
        for (String[] w : lines("reward")) {
            if (w[0].equals(r.param("rewardId"))) {
                synchronized (store) {
                    int balance = ((Number) user.get("balance")).intValue();
                    if (balance < Integer.parseInt(w[1])) {
                        throw new StubServer.Fail(105, "余额不足,请先充值");
                    }
                    user.put("balance", balance - Integer.parseInt(w[1]));
                    store.<Integer, Object>table("rewards").put(store.table("rewards").size(), Json.obj("bookId", b.id,
                            "username", user.get("username"), "amount", Integer.parseInt(w[1])));
                }
                return Json.obj("balance", user.get("balance"));
            }
        }
        throw new StubServer.Fail(204, "打赏金额不存在");
    }

    /** The page a book is shared as: its name, intro, its detail link and its cover. */
    private Object bookShare(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = book(r.param("bookId"));
        return Json.obj("bookShare", Json.obj("title", b.get("name"), "subtitle", b.get("intro"),
                "url", "breader://bookstore/bookDetails?bookId=" + b.id, "imgurl", r.host + b.get("cover")));
    }

    /** Records a share (title, content, url) under the caller's vId. */
    private Object shareRecord(StubServer.Req r) {
        Map<Integer, Object> shares = store.table("shares");
        synchronized (store) {
            shares.put(shares.size(), Json.obj("vId", r.vId(), "title", r.param("title"), "content", r.param("content"),
                    "url", r.param("url")));
        }
        return Json.obj();
    }
}
