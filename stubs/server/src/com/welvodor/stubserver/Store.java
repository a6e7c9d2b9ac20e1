// Stand-in for the app's API server, which can't be had: in-memory state plus the data file.
package com.welvodor.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Books and channels from the data file, plus what clients send (guests, users by session id).
 * Later endpoints keep their state (shelves, comments, sign-ins, balances, ...) in table(name) or
 * in the user record maps. All mutating methods are synchronized.
 */
public final class Store {
    public final String signKey;
    public final List<String> channels = new ArrayList<>();
    /** Books by id, in file order. */
    public final Map<String, Book> books = new LinkedHashMap<>();
    /** Top-level "group.name=value" lines (before the first book), values in file order. */
    public final Map<String, List<String>> lists = new LinkedHashMap<>();

    private final Map<String, Map<String, Object>> guests = new HashMap<>();
    final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, Map<Object, Object>> tables = new HashMap<>();

    public static final class Book {
        public final String id;
        /** name, author, cover, color, category, intro, channel, wordCount, status, ... as written. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Chapter> chapters = new ArrayList<>();

        Book(String id) {
            this.id = id;
        }

        public String get(String key) {
            return fields.getOrDefault(key, "");
        }
    }

    public static final class Chapter {
        /** 1-based position in the book. */
        public final int id;
        public final String title;
        public final List<String> paragraphs = new ArrayList<>();

        Chapter(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    private Store(String signKey) {
        this.signKey = signKey;
    }

    /** Parses the line format described at the top of data.txt. */
    public static Store load(Path file) throws IOException {
        String signKey = null;
        List<String> channels = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        Map<String, List<String>> lists = new LinkedHashMap<>();
        Book book = null;
        Chapter chapter = null;
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.replace("\uFEFF", "").strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new IOException(file + ":" + n + ": expected key=value");
            }
            String k = line.substring(0, eq).strip();
            String v = line.substring(eq + 1).strip();
            if (k.equals("book")) {
                book = new Book(v);
                books.add(book);
                chapter = null;
            } else if (k.equals("chapter") && book != null) {
                chapter = new Chapter(book.chapters.size() + 1, v);
                book.chapters.add(chapter);
            } else if (k.equals("text") && chapter != null) {
                chapter.paragraphs.add(v);
            } else if (book != null && k.indexOf('.') < 0) {
                book.fields.put(k, v);
            } else if (k.equals("signKey")) {
                signKey = v;
            } else if (k.equals("channels")) {
                channels.addAll(Arrays.asList(v.split("\\|")));
            } else if (k.indexOf('.') > 0) {
                lists.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            } else {
                throw new IOException(file + ":" + n + ": unexpected key " + k);
            }
        }
        if (signKey == null) {
            throw new IOException(file + ": no signKey line");
        }
        Store s = new Store(signKey);
        s.channels.addAll(channels);
        s.lists.putAll(lists);
        for (Book b : books) {
            b.fields.putIfAbsent("cover", "/covers/" + b.id + ".png");
            s.books.put(b.id, b);
        }
        return s;
    }

    /** The first value of a top-level "group.name" line, or def. */
    public String value(String key, String def) {
        List<String> v = lists.get(key);
        return v == null || v.isEmpty() ? def : v.get(0);
    }

    /** The guest record for vId, created on first sight. */
    public synchronized Map<String, Object> guest(String vId) {
        return guests.computeIfAbsent(vId, id -> userRecord(id,
                "游客" + id.substring(Math.max(0, id.length() - 4))));
    }

    /** The user record for a session id, or null when the session is unknown. */
    public synchronized Map<String, Object> userBySession(String sessionId) {
        return sessions.get(sessionId);
    }

    /** Opens a session for a user record and returns its new session id. */
    public synchronized String login(Map<String, Object> user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        return sid;
    }

    /** Creates a user record and a session for it (for tests and future login endpoints). */
    public String newUserSession(String username, String nickname) {
        return login(userRecord(username, nickname));
    }

    /** A named, lazily created map for later endpoints' state (e.g. "shelves", "comments"). */
    @SuppressWarnings("unchecked")
    public synchronized <K, V> Map<K, V> table(String name) {
        return (Map<K, V>) (Map<?, ?>) tables.computeIfAbsent(name, x -> new LinkedHashMap<>());
    }

    /** A fresh user record holding the userInfo fields, in reply order, with zero/empty defaults. */
    public static Map<String, Object> userRecord(String username, String nickname) {
        return Json.obj("username", username, "nickname", nickname, "avatarUrl", "", "sex", "0",
                "birthday", "", "area", "", "level", 0, "balance", 0, "scrolls", 0, "historyNum", 0,
                "isSignIn", 0, "todayReadTime", 0, "readTime", 0, "isBindWechat", false,
                "isBindWb", false, "isBindQQ", false, "isBindHuaWei", false, "phoneNum", "",
                "rechargeUrl", "");
    }
}
