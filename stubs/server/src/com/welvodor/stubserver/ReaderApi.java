// Stand-in for the app's API server, which can't be had: the reader's endpoints (catalog, chapters, sales).
package com.welvodor.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The reader's endpoints. Chapters past a book's free ones (data "reader.sale") are sold one by one
 * or with the whole book; what each user bought is kept in table "purchases" (username -> "bookId/n",
 * "bookId/*" for the whole book).
 */
final class ReaderApi {
    /** Chapters in one catalog page. */
    static final int PAGE = 20;

    private final StubServer server;
    private final Store store;

    private ReaderApi(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer s) {
        ReaderApi api = new ReaderApi(s);
        s.routes.put("/api/book/directory", api::directory);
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

    private Set<String> purchases(Map<String, Object> user) {
        return store.<String, Set<String>>table("purchases")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new TreeSet<>());
    }

    /** The user may read chapter n: free, bought, or the whole book bought. */
    private boolean owns(Map<String, Object> user, Store.Book b, int n) {
        synchronized (store) {
            Set<String> bought = purchases(user);
            return !isSold(b, n) || bought.contains(b.id + "/" + n) || bought.contains(b.id + "/*");
        }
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

    // ---------------------------------------------------------------- helpers

    private Store.Book book(StubServer.Req r) throws StubServer.Fail {
        Store.Book b = store.books.get(r.param("bookId"));
        if (b == null) {
            throw new StubServer.Fail(404, "书籍不存在");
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
