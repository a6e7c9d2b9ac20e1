// Stand-in for the app's API server, which can't be had: HTTP server, request decoding, endpoints.
package com.welvodor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Usage: java -cp CLASSES com.welvodor.stubserver.StubServer [--port N] [--data PATH] [--verbose]
 * Binds 127.0.0.1, prints "STUB_SERVER_PORT=<port>" once ready, runs until killed.
 * In-process: StubServer.start(port, dataPath) ... port() ... stop().
 */
public final class StubServer {
    /** A failure reply: {"code":code,"msg":msg,"data":{}}. */
    public static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;
        /** The reply's data: {} unless the failure carries some (e.g. who already holds a phone). */
        final Object data;

        public Fail(int code, String msg) {
            this(code, msg, Collections.emptyMap());
        }

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** One decoded request as the endpoints see it. */
    public static final class Req {
        public final String path;
        /** Decoded params (for encrypted requests, the decrypted ones); never contains "sign". */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookie = new HashMap<>();
        public final Map<String, String> xClient = new HashMap<>();
        /** File parts of a multipart request by part name. */
        public final Map<String, byte[]> files = new HashMap<>();
        public boolean encrypted;
        /** "http://" + the Host header the client used, for absolute links (covers). */
        public String host = "";

        Req(String path) {
            this.path = path;
        }

        public String param(String k) {
            return params.getOrDefault(k, "");
        }

        /** vId from the COOKIE header, else from X-Client; "" when absent. */
        public String vId() {
            String v = cookie.getOrDefault("vId", xClient.getOrDefault("vId", ""));
            return v.equals("null") ? "" : v;
        }

        public String sessionId() {
            return cookie.getOrDefault("sessionid", "");
        }
    }

    interface Api {
        Object call(Req r) throws Fail;
    }

    /** Endpoints that must work even when the client holds a stale session id. */
    private static final Set<String> NO_SESSION_CHECK = Set.of("/api/getPublicKey");

    final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> covers = new HashMap<>();
    private final Store store;
    private final KeyPair keys;
    private final int pkv = 1;
    final HttpServer http;
    private final boolean verbose;

    private StubServer(int port, Path data, boolean verbose) throws Exception {
        this.store = Store.load(data);
        this.keys = Crypto.newRsaKeyPair();
        this.verbose = verbose;
        // Adding an endpoint: one method below + one line here.
        routes.put("/api/getPublicKey", this::getPublicKey);
        routes.put("/api/user/agree", this::agree);
        routes.put("/api/config/protocol", this::protocol);
        routes.put("/api/appConfig", this::appConfig);
        routes.put("/api/operation/newUserActivity", this::newUserActivity);
        routes.put("/api/operation/operationEvent", this::operationEvent);
        routes.put("/api/operation/getBooksForNewUser", this::booksForNewUser);
        routes.put("/api/openAd", this::openAd);
        routes.put("/api/user/userInfo", this::userInfo);
        routes.put("/api/user/updateUserInfo", this::updateUserInfo);
        routes.put("/api/bookstore/channelList", this::bookstoreChannelList);
        routes.put("/api/bookstore/channelInfo", this::bookstoreChannelInfo);
        routes.put("/api/bookstore/channelItems", this::bookstoreChannelItems);
        routes.put("/api/bookstore/storeGift", this::bookstoreStoreGift);
        routes.put("/api/update", this::update);
        routes.put("/api/bookshelf/pushRecommend", this::shelfPushRecommend);
        routes.put("/api/bookshelf/bannerRecommend", this::shelfBannerRecommend);
        routes.put("/api/bookshelf/recommend", this::shelfRecommend);
        routes.put("/api/bookshelf/notice", this::shelfNotice);
        routes.put("/api/bookshelf/sync", this::shelfSync);
        routes.put("/api/bookshelf/delete", this::shelfDelete);
        routes.put("/api/bookshelf/add", this::shelfAdd);
        routes.put("/api/operation/statistics", this::statistics);
        StoreApi.register(this);
        ReaderApi.register(this);
        UserApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        AdsApi.register(this);
        http.setExecutor(null); // one dispatcher thread: requests are handled one at a time
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) serving the given data file. */
    public static StubServer start(int port, Path data) throws Exception {
        return new StubServer(port, data, false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    // ---------------------------------------------------------------- endpoints

    private Object getPublicKey(Req r) throws Fail {
        try {
            String pub = Crypto.b64(keys.getPublic().getEncoded());
            return Json.obj("publicKey", Crypto.aesEncrypt(pub, store.signKey), "pkv", pkv);
        } catch (Exception e) {
            throw new Fail(500, "key error: " + e);
        }
    }

    private Object userInfo(Req r) throws Fail {
        Map<String, Object> user = caller(r);
        return Json.obj("userInfo", user,
                "vipInfo", Json.obj("monthlyExpireDate", "", "isVip", 0, "hasVipRecord", 0),
                "incentiveVideoInfo", Json.obj("title", "", "status", 0));
    }

    /**
     * Saves what the profile screen sent into the caller's record (nickname, sex "0"/"1", birthday,
     * area; a part missing from the request stays as it was) and an "avatar" file part as the new
     * avatar, served at /avatars/<name>. Replies with the updated userInfo.
     */
    private Object updateUserInfo(Req r) throws Fail {
        Map<String, Object> user = caller(r);
        if (r.params.containsKey("sex") && !r.param("sex").equals("0") && !r.param("sex").equals("1")) {
            throw new Fail(103, "bad sex");
        }
        if (r.params.containsKey("nickname") && (r.param("nickname").isBlank() || r.param("nickname").length() > 16)) {
            throw new Fail(103, "昵称最多16个字");
        }
        synchronized (store) {
            for (String k : List.of("nickname", "sex", "birthday", "area")) {
                if (r.params.containsKey(k)) {
                    user.put(k, r.param(k));
                }
            }
            byte[] avatar = r.files.get("avatar");
            if (avatar != null && avatar.length > 0) {
                String name = user.get("username") + "-" + System.currentTimeMillis() + ".jpg";
                store.<String, byte[]>table("avatars").put(name, avatar);
                user.put("avatarUrl", r.host + "/avatars/" + name);
            }
        }
        return Json.obj("userInfo", user);
    }

    /** Offers update.* from the data when it is newer than the app version in X-Client ("1.<app>.<channel>"). */
    private Object update(Req r) throws Fail {
        String v = r.xClient.getOrDefault("version", "");
        v = v.startsWith("1.") ? v.substring(2) : v;
        v = v.lastIndexOf('.') >= 0 ? v.substring(0, v.lastIndexOf('.')) : v;
        String newest = store.value("update.version", "");
        if (newest.isEmpty() || compareVersions(newest, v) <= 0) {
            throw new Fail(118, "已是最新版本");
        }
        return Json.obj("updateInfo", Json.obj("isForce", Boolean.parseBoolean(store.value("update.force", "false")),
                "url", r.host + store.value("update.url", ""), "content", store.value("update.content", "").replace("\\n", "\n"),
                "title", store.value("update.title", ""), "version", newest));
    }

    /** Numeric dotted comparison ("1.10.0" > "1.9.2"); missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The caller's shelf on the server: book ids, shelf order (newest first). */
    private List<String> shelf(Req r) throws Fail {
        String user = String.valueOf(caller(r).get("username"));
        return store.<String, List<String>>table("shelves").computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** A book as the app's BookInfo reads it. */
    Map<String, Object> shelfBook(Req r, Store.Book b) {
        return Json.obj("bookId", b.id, "bookName", b.get("name"), "author", b.get("author"),
                "bookCoverUrl", r.host + b.get("cover"), "intro", b.get("intro"), "classify", b.get("category"),
                "popularity", b.get("wordCount").matches("\\d+") ? Integer.parseInt(b.get("wordCount")) / 10000 + "万字" : "",
                "retention", b.get("status"), "isSerial", "连载".equals(b.get("status")),
                "chapterTotalNum", b.chapters.size());
    }

    /** Ids from a comma-joined "bookIds" param, known books only, first occurrence kept. */
    private List<String> bookIds(Req r) {
        List<String> ids = new ArrayList<>();
        for (String id : r.param("bookIds").split(",")) {
            if (store.books.containsKey(id.strip()) && !ids.contains(id.strip())) {
                ids.add(id.strip());
            }
        }
        return ids;
    }

    /** shelf.push books not yet pushed to this user: each is pushed once and put on the user's shelf. */
    private Object shelfPushRecommend(Req r) throws Fail {
        List<String> shelf = shelf(r);
        List<String> pushed = store.<String, List<String>>table("shelfPushed")
                .computeIfAbsent(String.valueOf(caller(r).get("username")), k -> new ArrayList<>());
        List<Object> books = new ArrayList<>();
        synchronized (store) {
            for (String id : store.lists.getOrDefault("shelf.push", List.of())) {
                if (store.books.containsKey(id) && !pushed.contains(id)) {
                    pushed.add(id);
                    if (!shelf.contains(id)) {
                        shelf.add(0, id);
                        books.add(shelfBook(r, store.books.get(id)));
                    }
                }
            }
        }
        return Json.obj("bookInfoList", books);
    }

    /** The shelf.banner groups ("name|id,id"), books only (is_topic 0). */
    private Object shelfBannerRecommend(Req r) {
        List<Object> groups = new ArrayList<>();
        for (String line : store.lists.getOrDefault("shelf.banner", List.of())) {
            String[] parts = line.split("\\|", 2);
            List<Object> books = new ArrayList<>();
            for (String id : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                Store.Book b = store.books.get(id.strip());
                if (b != null) {
                    Map<String, Object> book = shelfBook(r, b);
                    book.put("is_topic", 0);
                    book.put("scheme", "");
                    books.add(book);
                }
            }
            groups.add(Json.obj("recommendName", parts[0], "bookInfoList", books));
        }
        return Json.obj("recommendList", groups);
    }

    /** Page "page" (1-based, 3 a page) of the books not on the caller's shelf; past the end, an empty page. */
    private Object shelfRecommend(Req r) throws Fail {
        List<String> shelf = shelf(r);
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.param("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Object> books = new ArrayList<>();
        int index = 0;
        for (Store.Book b : store.books.values()) {
            if (!shelf.contains(b.id) && index++ / 3 == page - 1) {
                books.add(shelfBook(r, b));
            }
        }
        return Json.obj("bookInfoList", books);
    }

    /** The shelf.notice lines ("text|url"). */
    private Object shelfNotice(Req r) {
        List<Object> notices = new ArrayList<>();
        for (String line : store.lists.getOrDefault("shelf.notice", List.of())) {
            String[] parts = line.split("\\|", 2);
            notices.add(Json.obj("title", parts[0], "url", parts.length > 1 ? parts[1] : ""));
        }
        return Json.obj("noticeInfoList", notices);
    }

    /** Makes the caller's shelf exactly the sent ids, in the sent order. */
    private Object shelfSync(Req r) throws Fail {
        List<String> shelf = shelf(r);
        synchronized (store) {
            shelf.clear();
            shelf.addAll(bookIds(r));
        }
        return Json.obj();
    }

    private Object shelfDelete(Req r) throws Fail {
        List<String> shelf = shelf(r);
        synchronized (store) {
            shelf.removeAll(bookIds(r));
        }
        return Json.obj();
    }

    /** Puts the sent books on the caller's shelf (to the front) and returns them. */
    private Object shelfAdd(Req r) throws Fail {
        List<String> shelf = shelf(r);
        List<Object> books = new ArrayList<>();
        synchronized (store) {
            for (String id : bookIds(r)) {
                shelf.remove(id);
                shelf.add(0, id);
                books.add(shelfBook(r, store.books.get(id)));
            }
        }
        return Json.obj("bookList", books);
    }

    /** Records a reported event (its params) under the caller's vId, in arrival order. */
    private Object statistics(Req r) {
        Map<String, String> event = new LinkedHashMap<>(r.params);
        event.put("vId", r.vId());
        Map<Integer, Map<String, String>> events = store.table("statistics");
        synchronized (store) {
            events.put(events.size(), event);
        }
        return Json.obj();
    }

    // ---------------------------------------------------------------- app start (welcome, splash)

    /**
     * A new user agrees and picks a preference (sex 1 female, 0 male): the sent vId's guest, or a
     * new guest when none was sent or forceReset is 1. Replies with the guest's vId.
     */
    private Object agree(Req r) throws Fail {
        String sex = r.param("sex");
        if (!sex.equals("0") && !sex.equals("1")) {
            throw new Fail(103, "bad sex");
        }
        String vId = r.vId();
        if (vId.isEmpty() || r.param("forceReset").equals("1")) {
            synchronized (store) {
                Map<String, Object> ids = store.table("guestIds");
                vId = "g" + (10001 + ids.size());
                ids.put(vId, sex);
            }
        }
        store.guest(vId).put("sex", sex);
        return Json.obj("vId", vId);
    }

    /** Addresses of the agreement pages this server serves (agreement.user / agreement.privacy). */
    private Object protocol(Req r) {
        return Json.obj("userProtocolUrl", r.host + "/h5/user.html", "secretProtocolUrl", r.host + "/h5/privacy.html");
    }

    /** The app config home fetches at start: the discover tab's page (bbsUrl) is this server's; the search's words. */
    private Object appConfig(Req r) {
        return Json.obj("bbsUrl", r.host + "/discover/index.html", "vipEntryEnable", 1,
                "recommendWords", store.lists.getOrDefault("store.recommendWord", List.of()));
    }

    /** "agreement.<name>=title|text" as a page. */
    private byte[] agreementPage(String name) {
        String[] parts = store.value("agreement." + name, "").split("\\|", 2);
        return ("<html><head><meta charset=\"utf-8\"><title>" + parts[0] + "</title></head><body><h3>" + parts[0]
                + "</h3><p>" + (parts.length > 1 ? parts[1] : "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Up to 8 books of the channel the caller's guest chose in agree (女生 for sex 1, else 男生). */
    private Object booksForNewUser(Req r) throws Fail {
        String channel = "1".equals(caller(r).get("sex")) ? "女生" : "男生";
        List<Object> books = new ArrayList<>();
        for (Store.Book b : store.books.values()) {
            if (b.get("channel").equals(channel) && books.size() < 8) {
                books.add(shelfBook(r, b));
            }
        }
        return Json.obj("bookInfoList", books);
    }

    /**
     * The splash ad from the openAd.* lines (image or video path on this server, link, showTime in
     * s, validDays from now); without an image or video, empty fields (no ad).
     */
    private Object openAd(Req r) {
        String img = store.value("openAd.image", "");
        String video = store.value("openAd.video", "");
        boolean any = !img.isEmpty() || !video.isEmpty();
        long now = System.currentTimeMillis();
        long days = Long.parseLong(store.value("openAd.validDays", "0"));
        return Json.obj("adInfo", Json.obj("imgUrl", img.isEmpty() ? "" : r.host + img,
                "videoUrl", video.isEmpty() ? "" : r.host + video, "linkUrl", store.value("openAd.link", ""),
                "extLinkUrl", store.value("openAd.extLink", ""),
                "showTime", Integer.parseInt(store.value("openAd.showTime", "0")),
                "validStartData", any ? now - 86400000L : 0, "validEndData", any ? now + days * 86400000L : 0));
    }

    /** The new-user activity of data.txt (newUserActivity.*), offered once to each caller; 104 when none is left. */
    private Object newUserActivity(Req r) throws Fail {
        String image = store.value("newUserActivity.image", "");
        if (image.isEmpty() || store.table("newUserActivity").putIfAbsent(caller(r).get("username"), true) != null) {
            throw new Fail(104, "no activity");
        }
        return Json.obj("picUrl", r.host + image, "message", store.value("newUserActivity.message", ""));
    }

    /** The operation events of data.txt ("operation.event=image|scheme|text" lines); empty when there are none. */
    private Object operationEvent(Req r) {
        List<Object> events = new ArrayList<>();
        for (String line : store.lists.getOrDefault("operation.event", new ArrayList<>())) {
            String[] f = line.split("\\|", 3);
            events.add(Json.obj("picUrl", r.host + f[0], "scheme", f.length > 1 ? f[1] : "", "eventDesc", f.length > 2 ? f[2] : ""));
        }
        return Json.obj("eventList", events);
    }

    /** The session's user, else the vId's guest (created on first sight); 152 / 102 otherwise. */
    Map<String, Object> caller(Req r) throws Fail {
        if (!r.sessionId().isEmpty()) {
            Map<String, Object> u = store.userBySession(r.sessionId());
            if (u == null) {
                throw new Fail(152, "session expired");
            }
            return u;
        }
        if (r.vId().isEmpty()) {
            throw new Fail(102, "no guest");
        }
        return store.guest(r.vId());
    }

    // ---------------------------------------------------------------- bookstore (store tab)

    /**
     * Channel "1" is the recommend channel (all books); the data file's channels follow as "2", "3"...
     * The default is the channel of the caller's reading preference (1 男生, 0 女生), else 推荐.
     */
    private Object bookstoreChannelList(Req r) throws Fail {
        Object preference = r.vId().isEmpty() && r.sessionId().isEmpty() ? -1 : caller(r).getOrDefault("preference", -1);
        String preferred = preference.equals(1) ? "男生" : preference.equals(0) ? "女生" : "推荐";
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("channelId", "1", "title", "推荐", "isDefault", preferred.equals("推荐"), "classifyId", "0"));
        for (int i = 0; i < store.channels.size(); i++) {
            String id = String.valueOf(i + 2);
            list.add(Json.obj("channelId", id, "title", store.channels.get(i), "isDefault", store.channels.get(i).equals(preferred),
                    "classifyId", id));
        }
        return Json.obj("channelList", list);
    }

    /** The channel's books: all for "1", else those whose "channel" field names it. */
    List<Store.Book> bookstoreBooks(String channelId) throws Fail {
        int idx;
        try {
            idx = Integer.parseInt(channelId) - 2;
        } catch (NumberFormatException e) {
            throw new Fail(201, "unknown channel " + channelId);
        }
        if (idx < -1 || idx >= store.channels.size()) {
            throw new Fail(201, "unknown channel " + channelId);
        }
        List<Store.Book> out = new ArrayList<>();
        for (Store.Book b : store.books.values()) {
            if (idx == -1 || b.get("channel").equals(store.channels.get(idx))) {
                out.add(b);
            }
        }
        return out;
    }

    /** One cell: the BookInfo fields plus picture, title and the scheme a tap opens. */
    private Map<String, Object> bookstoreCell(Req r, Store.Book b) {
        Map<String, Object> cell = shelfBook(r, b);
        cell.putAll(Json.obj("picUrl", cell.get("bookCoverUrl"), "landscapePicURl", cell.get("bookCoverUrl"),
                "title", b.get("name"), "subtitle", b.get("author"), "tagName", b.get("status"),
                "scheme", "breader://bookstore/bookDetails?bookId=" + b.id));
        return cell;
    }

    /** Cells of batch `page` (1-based, `size` books each) of the list; empty past the end. */
    private List<Object> bookstoreBatch(Req r, List<Store.Book> books, int page, int size) {
        List<Object> cells = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < books.size() && i < page * size; i++) {
            cells.add(bookstoreCell(r, books.get(i)));
        }
        return cells;
    }

    static int bookstoreInt(Req r, String key, int def) {
        try {
            return Integer.parseInt(r.param(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "Change batch" block sizes by row type: today's picks 5, horizontal/vertical groups 3. */
    private static int bookstoreBatchSize(int subType) {
        return subType == 2 ? 5 : 3;
    }

    /**
     * Page 1: a banner of the first books, today's picks and a vertical group (both changeable,
     * keeping the batch the client reports in changeInfo); later pages: one left-picture row per
     * book, five books a page; an empty list past the end.
     */
    private Object bookstoreChannelInfo(Req r) throws Fail {
        String channelId = r.param("channelId");
        List<Store.Book> books = bookstoreBooks(channelId);
        int page = Math.max(1, bookstoreInt(r, "pageIndex", 1));
        Map<Integer, Integer> keep = new HashMap<>();
        for (String m : r.param("changeInfo").split("\\{")) {
            java.util.regex.Matcher st = java.util.regex.Pattern.compile("\"subType\":(\\d+)").matcher(m);
            java.util.regex.Matcher pn = java.util.regex.Pattern.compile("\"changePageNum\":(\\d+)").matcher(m);
            if (st.find() && pn.find()) {
                keep.put(Integer.parseInt(st.group(1)), Integer.parseInt(pn.group(1)));
            }
        }
        List<Object> rows = new ArrayList<>();
        if (page == 1) {
            rows.add(Json.obj("type", 0, "subType", 0, "title", "", "contentList", bookstoreBatch(r, books, 1, 3)));
            for (int[] t : new int[][] {{2, 2}, {7, 7}}) {
                int batch = keep.getOrDefault(t[1], 1);
                List<Object> cells = bookstoreBatch(r, books, batch, bookstoreBatchSize(t[1]));
                if (cells.isEmpty()) {
                    batch = 1;
                    cells = bookstoreBatch(r, books, 1, bookstoreBatchSize(t[1]));
                }
                rows.add(Json.obj("type", t[0], "subType", t[1], "title", t[0] == 2 ? "今日推荐" : "精品好书",
                        "isChange", books.size() > bookstoreBatchSize(t[1]), "changePageNum", batch,
                        "accordingToBookId", "0", "contentList", cells));
            }
        } else {
            for (Object cell : bookstoreBatch(r, books, page - 1, 5)) {
                rows.add(Json.obj("type", 8, "subType", 8, "contentList", List.of(cell)));
            }
        }
        return Json.obj("channelInfo", rows);
    }

    private Object bookstoreChannelItems(Req r) throws Fail {
        int subType = bookstoreInt(r, "subType", 2);
        int page = bookstoreInt(r, "changePageNum", 1);
        return Json.obj("contentList", bookstoreBatch(r, bookstoreBooks(r.param("channelId")), page,
                bookstoreBatchSize(subType)));
    }

    /** The discover tab's web page (the app's bbsUrl points here): the store's channels and books. */
    private String bookstoreDiscoverPage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>发现</title></head><body>"
                + "<h2>发现好书</h2>");
        for (String channel : store.channels) {
            sb.append("<h3>").append(channel).append("</h3><ul>");
            for (Store.Book b : store.books.values()) {
                if (b.get("channel").equals(channel)) {
                    sb.append("<li><a href=\"breader://bookstore/bookDetails?bookId=").append(b.id).append("\">")
                            .append(b.get("name")).append("</a> ").append(b.get("author")).append("</li>");
                }
            }
            sb.append("</ul>");
        }
        return sb.append("</body></html>").toString();
    }

    /** Signed-in users only; the first claim adds 100 scrolls, later ones only report it was taken. */
    private Object bookstoreStoreGift(Req r) throws Fail {
        if (r.sessionId().isEmpty()) {
            throw new Fail(102, "请先登录");
        }
        Map<String, Object> user = caller(r);
        Map<Object, Object> claimed = store.table("storeGift");
        synchronized (store) {
            if (claimed.containsKey(user.get("username"))) {
                return Json.obj("giftMsg", "礼包已领取", "needGift", "1");
            }
            claimed.put(user.get("username"), System.currentTimeMillis());
            user.put("scrolls", ((Number) user.get("scrolls")).intValue() + 100);
        }
        return Json.obj("giftMsg", "领取成功，100书券已到账", "needGift", "1");
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (verbose) {
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            if (path.startsWith("/covers/") && path.endsWith(".png")) {
                byte[] png = cover(path.substring(8, path.length() - 4));
                if (png != null) {
                    send(ex, 200, "image/png", png);
                    return;
                }
            }
            if (path.startsWith("/h5/") && store.lists.containsKey("agreement." + path.substring(4).replace(".html", ""))) {
                send(ex, 200, "text/html; charset=utf-8", agreementPage(path.substring(4).replace(".html", "")));
                return;
            }
            byte[] avatar = path.startsWith("/avatars/") ? store.<String, byte[]>table("avatars").get(path.substring(9)) : null;
            if (avatar != null) {
                send(ex, 200, "image/jpeg", avatar);
                return;
            }
            if (path.equals("/discover/index.html")) {
                send(ex, 200, "text/html; charset=utf-8", bookstoreDiscoverPage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(path);
            Object data;
            int code = 100;
            String msg = "ok";
            try {
                data = dispatch(ex, r);
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
                data = f.data;
            } catch (RuntimeException e) {
                code = 500;
                msg = "server error: " + e;
                data = Collections.emptyMap();
            }
            byte[] body = Json.write(Json.obj("code", code, "msg", msg, "data", data))
                    .getBytes(StandardCharsets.UTF_8);
            if (r.encrypted) {
                try {
                    body = Crypto.b64(Crypto.rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), body))
                            .getBytes(StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                ex.getResponseHeaders().set("Data-Encryption", "ae");
            }
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (IOException | RuntimeException e) {
            if (verbose) {
                e.printStackTrace();
            }
        }
    }

    private Object dispatch(HttpExchange ex, Req r) throws Fail, IOException {
        Api api = routes.get(r.path);
        if (api == null) {
            throw new Fail(404, "unknown api " + r.path);
        }
        for (String part : header(ex, "COOKIE").split(";")) {
            putPair(r.cookie, part.strip(), false);
        }
        for (String part : header(ex, "X-Client").split(";")) {
            putPair(r.xClient, part.strip(), false);
        }
        r.host = "http://" + header(ex, "Host");
        Map<String, String> raw = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), raw);
        if (!ex.getRequestMethod().equalsIgnoreCase("GET")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = header(ex, "Content-Type");
            if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), raw, r.files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), raw);
            }
        }
        String sign = raw.remove("sign");
        String text;
        if (raw.containsKey("encrypted_param")) {
            try {
                byte[] plain = Crypto.rsa(Cipher.DECRYPT_MODE, keys.getPrivate(),
                        Crypto.unb64(raw.get("encrypted_param")));
                text = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(plain)).toString();
            } catch (Exception e) {
                throw new Fail(301, "public key invalid");
            }
            r.encrypted = true;
            for (String part : text.split("&")) {
                putPair(r.params, part, false);
            }
        } else {
            r.params.putAll(raw);
            List<String> pairs = new ArrayList<>();
            raw.forEach((k, v) -> pairs.add(k + "=" + v));
            Collections.sort(pairs);
            text = String.join("&", pairs);
        }
        if (sign == null || !sign.equalsIgnoreCase(Crypto.digest(store.signKey + "&" + text))) {
            throw new Fail(101, "sign error");
        }
        if (!NO_SESSION_CHECK.contains(r.path) && !r.sessionId().isEmpty()
                && store.userBySession(r.sessionId()) == null) {
            throw new Fail(152, "session expired");
        }
        return api.call(r);
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty()) {
            for (String part : s.split("&")) {
                putPair(into, part, true);
            }
        }
    }

    /** multipart/form-data: text parts into form (UTF-8, not URL-encoded), parts with a filename into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** "k=v" (split at the first '='; no '=' means empty value) into the map, optionally URL-decoded. */
    private static void putPair(Map<String, String> into, String part, boolean urlDecode) {
        if (part.isEmpty()) {
            return;
        }
        int eq = part.indexOf('=');
        String k = eq < 0 ? part : part.substring(0, eq);
        String v = eq < 0 ? "" : part.substring(eq + 1);
        if (urlDecode) {
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
        }
        into.put(k, v);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** A small solid-colour PNG for a known book (colour from its "color" field), else null. */
    private synchronized byte[] cover(String id) throws IOException {
        Store.Book b = store.books.get(id);
        if (b == null) {
            return null;
        }
        byte[] png = covers.get(id);
        if (png == null) {
            String c = b.get("color").replace("#", "");
            int rgb = c.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(c, 16) : (id.hashCode() & 0xffffff);
            BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 60; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            covers.put(id, png);
        }
        return png;
    }

    /** stubs/server/data.txt under the working directory or an ancestor, else next to the classes. */
    public static Path defaultDataPath() {
        List<Path> tries = new ArrayList<>();
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            tries.add(p.resolve("stubs/server/data.txt"));
            tries.add(p.resolve("data.txt"));
        }
        try {
            Path here = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path p = here; p != null; p = p.getParent()) {
                tries.add(p.resolve("data.txt"));
                tries.add(p.resolve("stubs/server/data.txt"));
            }
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: working directory candidates only
        }
        for (Path p : tries) {
            if (Files.isRegularFile(p)) {
                return p;
            }
        }
        return Paths.get("stubs/server/data.txt");
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = 0;
        Path data = null;
        boolean verbose = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--data": data = Paths.get(args[++i]); break;
                case "--verbose": verbose = true; break;
                default:
                    System.err.println("usage: StubServer [--port N] [--data PATH] [--verbose]");
                    System.exit(2);
            }
        }
        data = data != null ? data : defaultDataPath();
        if (!Files.isRegularFile(data)) {
            System.err.println("data file not found: " + data.toAbsolutePath() + " (use --data PATH)");
            System.exit(1);
        }
        StubServer s = new StubServer(port, data, verbose);
        System.out.println("STUB_SERVER_PORT=" + s.port());
        System.out.flush();
    }
}
