// Stand-in for the app's API server, which can't be had: the user centre's endpoints (account, profile, pay, records, sign-in).
package com.welvodor.stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts: an SMS code per request (printed to this server's output), phone login, bind and
 * rebind, platform bind/unbind, deregistration. Users with a phone are kept in table "phones"
 * (phone -> user record; the record shows the phone masked). Pay: charge options, VIP plans and
 * the discount come from data.txt; orders are created and never paid (table "orders", username ->
 * list), so no balance is ever added. Consume records are table "consumeRecords": username -> list
 * of {type, title, subtitle, time}, newest last; addConsumeRecord appends one (type "chapter" or
 * "book" for a purchase in the reader, "reward" for a sign-in make-up). Sign-in: table "signIns"
 * (username -> date -> scrolls won, negative for a made-up day); a second sign-in on one day is
 * refused (159).
 */
final class UserApi {
    /** Records in one page of the charge and consume lists. */
    static final int PAGE = 10;

    private final StubServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private UserApi(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer s) {
        UserApi api = new UserApi(s);
        s.routes.put("/api/user/bindPhone", api::bindPhone);
        s.routes.put("/api/user/loginPhone", api::loginPhone);
        s.routes.put("/api/user/rebindPhone", api::rebindPhone);
        s.routes.put("/api/user/bind", api::bind);
        s.routes.put("/api/user/unbind", api::unbind);
        s.routes.put("/api/user/destroy", api::destroy);
        s.routes.put("/api/user/feedback", api::feedback);
        s.routes.put("/api/user/commonQuestion", api::commonQuestion);
        s.routes.put("/api/user/preference", api::preference);
        s.routes.put("/api/user/savePreference", api::savePreference);
        s.routes.put("/api/recharge/huawei/chargeInfo", api::chargeInfo);
        s.routes.put("/api/recharge/huawei/changeInfoMonthly", api::vipInfo);
        s.routes.put("/api/recharge/huawei/discountInfo", api::discountInfo);
        s.routes.put("/api/recharge/huawei/createOrder", api::createOrder);
        s.routes.put("/api/recharge/huawei/payCancel", api::payCancel);
        s.routes.put("/api/user/chargeRecords", api::chargeRecords);
        s.routes.put("/api/user/consumeRecords", api::consumeRecords);
        s.routes.put("/api/user/signInfo", api::signInfo);
        s.routes.put("/api/user/signIn", api::signIn);
        s.routes.put("/api/user/signGift", api::signGift);
    }

    /** Appends a consume record for the user (e.g. the reader's buy: type "chapter", book name, "第3章 -20书币"). */
    static void addConsumeRecord(Store store, Map<String, Object> user, String type, String title, String subtitle) {
        synchronized (store) {
            store.<String, List<Map<String, Object>>>table("consumeRecords")
                    .computeIfAbsent(String.valueOf(user.get("username")), k -> new ArrayList<>())
                    .add(Json.obj("type", type, "title", title, "subtitle", subtitle, "time", now()));
        }
    }

    // ---------------------------------------------------------------- account

    /** Sends (prints) a new code for the phone; 201 with the phone when it is another account's and force is not 1. */
    private Object bindPhone(StubServer.Req r) throws StubServer.Fail {
        String phone = phone(r, "phoneNum");
        Map<String, Object> owner = this.<String, Map<String, Object>>table("phones").get(phone);
        if (!r.sessionId().isEmpty() && owner != null && owner != server.caller(r) && !r.param("force").equals("1")) {
            throw new StubServer.Fail(201, "该手机号已绑定其他账号", Json.obj("phoneNum", mask(phone)));
        }
        String code = String.format("%04d", random.nextInt(10000));
        table("smsCodes").put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return Json.obj();
    }

    /**
     * Checks the code; a logged-in caller gets the phone bound (taken from any other account),
     * anyone else is logged in to the phone's account, made on first login.
     */
    private Object loginPhone(StubServer.Req r) throws StubServer.Fail {
        String phone = phone(r, "phoneNum");
        checkCode(phone, r.param("authCode"));
        synchronized (store) {
            if (!r.sessionId().isEmpty()) {
                Map<String, Object> user = server.caller(r);
                setPhone(user, phone);
                return Json.obj("userInfo", user);
            }
            Map<String, Map<String, Object>> phones = table("phones");
            Map<String, Object> user = phones.get(phone);
            if (user == null) {
                user = newAccount();
                setPhone(user, phone);
            }
            return Json.obj("sessionKey", store.login(user), "userInfo", user);
        }
    }

    /** Moves the caller's account from its old phone to the new one, with the new one's code. */
    private Object rebindPhone(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = loggedIn(r);
        String phone = phone(r, "newPhoneNum");
        if (this.<String, Map<String, Object>>table("phones").get(phone(r, "oldPhoneNum")) != user) {
            throw new StubServer.Fail(103, "原手机号不正确");
        }
        checkCode(phone, r.param("authCode"));
        synchronized (store) {
            setPhone(user, phone);
        }
        return Json.obj("userInfo", user);
    }

    /**
     * A platform account (type 0 WeChat, 1 QQ, 2 Weibo, 3 Huawei; token from its SDK): bound to the
     * logged-in caller (201 when it is another account's and force is not 1), else logged in to.
     */
    private Object bind(StubServer.Req r) throws StubServer.Fail {
        String field = platformField(r);
        if (r.param("token").isEmpty()) {
            throw new StubServer.Fail(103, "授权失败");
        }
        String key = r.param("type") + ":" + r.param("token");
        synchronized (store) {
            Map<String, Map<String, Object>> platforms = table("platforms");
            Map<String, Object> owner = platforms.get(key);
            if (!r.sessionId().isEmpty()) {
                Map<String, Object> user = server.caller(r);
                if (owner != null && owner != user && !r.param("force").equals("1")) {
                    throw new StubServer.Fail(201, "该账号已绑定其他用户", Json.obj("phoneNum", owner.get("phoneNum")));
                }
                if (owner != null) {
                    owner.put(field, false);
                }
                platforms.put(key, user);
                user.put(field, true);
                return Json.obj("userInfo", user);
            }
            if (owner == null) {
                owner = newAccount();
                platforms.put(key, owner);
                owner.put(field, true);
            }
            return Json.obj("sessionKey", store.login(owner), "userInfo", owner);
        }
    }

    /** Refused (203) when it would leave the account without a phone and without another platform. */
    private Object unbind(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = loggedIn(r);
        String field = platformField(r);
        synchronized (store) {
            int bound = 0;
            for (String f : List.of("isBindWechat", "isBindQQ", "isBindWb")) {
                bound += Boolean.TRUE.equals(user.get(f)) ? 1 : 0;
            }
            if (String.valueOf(user.get("phoneNum")).isEmpty() && bound <= 1) {
                throw new StubServer.Fail(203, "为了你的账号安全，请先绑定手机号");
            }
            user.put(field, false);
            table("platforms").values().removeIf(u -> u == user);
        }
        return Json.obj("userInfo", user);
    }

    /** Deletes the caller's account: its phone, platforms and sessions go, its data with it. */
    private Object destroy(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = loggedIn(r);
        synchronized (store) {
            table("phones").values().removeIf(u -> u == user);
            table("platforms").values().removeIf(u -> u == user);
            table("accounts").remove(user.get("username"));
            store.sessions.values().removeIf(u -> u == user);
        }
        return Json.obj();
    }

    // ---------------------------------------------------------------- profile, feedback, FAQ

    private Object feedback(StubServer.Req r) throws StubServer.Fail {
        String content = r.param("content").strip();
        if (content.isEmpty() || content.length() > 120) {
            throw new StubServer.Fail(103, "请输入120字以内的意见");
        }
        Map<String, String> item = new LinkedHashMap<>(r.params);
        item.put("username", String.valueOf(server.caller(r).get("username")));
        item.put("phoneNum", phone(r, "phoneNum"));
        Map<Integer, Map<String, String>> all = table("feedback");
        synchronized (store) {
            all.put(all.size(), item);
        }
        return Json.obj();
    }

    /** The "faq.item=question|answer" lines. */
    private Object commonQuestion(StubServer.Req r) {
        List<Object> questions = new ArrayList<>();
        for (String line : store.lists.getOrDefault("faq.item", List.of())) {
            String[] f = line.split("\\|", 2);
            questions.add(Json.obj("title", f[0], "content", f.length > 1 ? f[1] : ""));
        }
        return Json.obj("questions", questions);
    }

    /** The reading preference: 1 men's books, 0 women's books, -1 never chosen. */
    private Object preference(StubServer.Req r) throws StubServer.Fail {
        return Json.obj("sex", server.caller(r).getOrDefault("preference", -1));
    }

    private Object savePreference(StubServer.Req r) throws StubServer.Fail {
        if (!r.param("sex").equals("0") && !r.param("sex").equals("1")) {
            throw new StubServer.Fail(103, "bad sex");
        }
        server.caller(r).put("preference", Integer.parseInt(r.param("sex")));
        return Json.obj();
    }

    // ---------------------------------------------------------------- pay (orders are never paid)

    /** The "charge.option=goodsId|money|subtitle|isDefault" lines. */
    private Object chargeInfo(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (String[] f : goods("charge.option")) {
            list.add(Json.obj("huaweiGoodsId", f[0], "money", f[1], "subtitle", f[2], "isDefault", Integer.parseInt(f[3]), "pic", ""));
        }
        return Json.obj("rechargeType", 1, "chargeInfoList", list);
    }

    /** The "vip.plan=goodsId|title|money|oldCoin|isDefault" lines and the caller's VIP expiry ("" when none). */
    private Object vipInfo(StubServer.Req r) throws StubServer.Fail {
        List<Object> list = new ArrayList<>();
        for (String[] f : goods("vip.plan")) {
            list.add(Json.obj("goodsId", f[0], "title", f[1], "money", f[2], "oldCoin", f[3], "isDefault", Integer.parseInt(f[4]), "pic", ""));
        }
        return Json.obj("userInfo", Json.obj("monthlyExpireDate", server.caller(r).getOrDefault("monthlyExpireDate", "")),
                "chargeInfoList", list);
    }

    /** The "charge.discount=goodsId|money|subtitle1|subtitle2" offer, once to each caller; 104 after. */
    private Object discountInfo(StubServer.Req r) throws StubServer.Fail {
        List<String[]> offer = goods("charge.discount");
        if (offer.isEmpty() || table("discountShown").putIfAbsent(server.caller(r).get("username"), true) != null) {
            throw new StubServer.Fail(104, "no discount");
        }
        String[] f = offer.get(0);
        return Json.obj("huaweiGoodsId", f[0], "money", f[1], "subtitle1", f[2], "subtitle2", f[3]);
    }

    /** An unpaid order for a charge option, the discount or (isPackage 1) a VIP plan; the amount is the price's number. */
    private Object createOrder(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = server.caller(r);
        String id = r.param("productId");
        String title = null;
        String price = null;
        boolean vip = r.param("isPackage").equals("1");
        List<String[]> items = vip ? goods("vip.plan") : goods("charge.option");
        if (!vip) {
            items.addAll(goods("charge.discount"));
        }
        for (String[] f : items) {
            if (f[0].equals(id)) {
                title = vip ? f[1] : f[2];
                price = vip ? f[2] : f[1];
            }
        }
        if (title == null) {
            throw new StubServer.Fail(103, "商品不存在");
        }
        String amount = String.format("%.2f", Double.parseDouble(price.replaceAll("[^0-9.]", "")));
        synchronized (store) {
            List<Map<String, Object>> orders = orders(user);
            String requestId = "o" + System.currentTimeMillis() + orders.size();
            orders.add(Json.obj("requestId", requestId, "productId", id, "title", title, "amount", amount,
                    "status", "未支付", "time", now()));
            return Json.obj("productName", title, "productDesc", title, "amount", amount, "requestId", requestId,
                    "sign", Crypto.digest(store.signKey + "&" + requestId + "&" + amount), "url", "");
        }
    }

    /** Marks the caller's order cancelled, with the pay error code. */
    private Object payCancel(StubServer.Req r) throws StubServer.Fail {
        synchronized (store) {
            for (Map<String, Object> order : orders(server.caller(r))) {
                if (order.get("requestId").equals(r.param("requestId"))) {
                    order.put("status", "已取消");
                    order.put("error", r.param("error"));
                }
            }
        }
        return Json.obj();
    }

    /** A page of the caller's orders, newest first. */
    private Object chargeRecords(StubServer.Req r) throws StubServer.Fail {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : orders(server.caller(r))) {
            rows.add(Json.obj("title", o.get("title"), "subtitle", o.get("amount") + "元 " + o.get("status"), "time", o.get("time")));
        }
        return page(r, rows);
    }

    /** A page of the caller's consume records of the type, newest first. */
    private Object consumeRecords(StubServer.Req r) throws StubServer.Fail {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> rec : store.<String, List<Map<String, Object>>>table("consumeRecords")
                    .getOrDefault(String.valueOf(server.caller(r).get("username")), List.of())) {
                if (rec.get("type").equals(r.param("type"))) {
                    rows.add(rec);
                }
            }
        }
        return page(r, rows);
    }

    // ---------------------------------------------------------------- sign-in

    /** This week (Monday first): 0 upcoming, 1 signed, 2 made up, 3 missed, 4 today unsigned. */
    private Object signInfo(StubServer.Req r) throws StubServer.Fail {
        Map<String, Integer> signed = signIns(server.caller(r));
        LocalDate today = LocalDate.now();
        List<Object> week = new ArrayList<>();
        int signedDays = 0;
        int missed = 0;
        synchronized (store) {
            for (LocalDate d = today.with(DayOfWeek.MONDAY); !d.isAfter(today.with(DayOfWeek.SUNDAY)); d = d.plusDays(1)) {
                Integer won = signed.get(d.toString());
                int status = won != null ? (won < 0 ? 2 : 1) : d.isBefore(today) ? 3 : d.equals(today) ? 4 : 0;
                signedDays += won != null ? 1 : 0;
                missed += status == 3 ? 1 : 0;
                week.add(Json.obj("weekId", d.toString(), "status", status, "subtitle", won == null ? "" : "+" + Math.abs(won) + "书券"));
            }
        }
        return Json.obj("signInNum", signedDays, "unSignNum", missed, "signBalance", number("sign.makeUpCost"),
                "signGetScrolls", number("sign.makeUpScrolls"), "signExplain", store.value("sign.explain", ""), "weekInfos", week);
    }

    /**
     * drawNum 1-6 signs today: the prizes ("sign.prizes", '|'-separated scrolls) are dealt to six
     * cards at random and the picked card's prize is added; drawNum 0 makes up a missed day of this
     * week for sign.makeUpCost coins, giving sign.makeUpScrolls.
     */
    private Object signIn(StubServer.Req r) throws StubServer.Fail {
        if (r.sessionId().isEmpty()) {
            throw new StubServer.Fail(105, "请先登录");
        }
        Map<String, Object> user = server.caller(r);
        Map<String, Integer> signed = signIns(user);
        LocalDate today = LocalDate.now();
        String day = r.param("weekId");
        synchronized (store) {
            if (r.param("drawNum").equals("0")) {
                if (signed.containsKey(day) || day.compareTo(today.with(DayOfWeek.MONDAY).toString()) < 0 || day.compareTo(today.toString()) >= 0) {
                    throw new StubServer.Fail(160, "这一天不能补签");
                }
                int cost = number("sign.makeUpCost");
                int balance = ((Number) user.get("balance")).intValue();
                if (balance < cost) {
                    throw new StubServer.Fail(160, "书币不足，请先充值");
                }
                user.put("balance", balance - cost);
                user.put("scrolls", ((Number) user.get("scrolls")).intValue() + number("sign.makeUpScrolls"));
                signed.put(day, -number("sign.makeUpScrolls"));
                addConsumeRecord(store, user, "reward", "补签 " + day, "-" + cost + "书币");
                return Json.obj("drawInfo", List.of());
            }
            if (!day.equals(today.toString())) {
                throw new StubServer.Fail(159, "只能签到今天");
            }
            if (signed.containsKey(day)) {
                throw new StubServer.Fail(159, "今天已经签到过了");
            }
            List<String> prizes = new ArrayList<>(List.of(store.value("sign.prizes", "5|10|15|20|30|50").split("\\|")));
            Collections.shuffle(prizes, random);
            int pick = Math.max(1, Math.min(6, Integer.parseInt(r.param("drawNum")))) - 1;
            int won = Integer.parseInt(prizes.get(pick));
            user.put("scrolls", ((Number) user.get("scrolls")).intValue() + won);
            signed.put(day, won);
            List<Object> cards = new ArrayList<>();
            for (String p : prizes) {
                cards.add(Json.obj("title", p + "书券", "picUrl", ""));
            }
            return Json.obj("drawInfo", cards);
        }
    }

    /** The gift for seven signed days, once a week: sign.giftScrolls scrolls. */
    private Object signGift(StubServer.Req r) throws StubServer.Fail {
        Map<String, Object> user = loggedIn(r);
        Map<String, Integer> signed = signIns(user);
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        synchronized (store) {
            for (LocalDate d = LocalDate.parse(monday); d.isBefore(LocalDate.parse(monday).plusDays(7)); d = d.plusDays(1)) {
                if (!signed.containsKey(d.toString())) {
                    throw new StubServer.Fail(159, "本周签满7天才能领取");
                }
            }
            if (monday.equals(table("signGifts").put(user.get("username"), monday))) {
                throw new StubServer.Fail(159, "本周礼包已领取");
            }
            user.put("scrolls", ((Number) user.get("scrolls")).intValue() + number("sign.giftScrolls"));
        }
        return Json.obj("scrolls", String.valueOf(number("sign.giftScrolls")));
    }

    // ---------------------------------------------------------------- helpers

    /** A new account, named u20001, u20002, ... */
    private Map<String, Object> newAccount() {
        int n = 20001 + table("accounts").size();
        Map<String, Object> user = Store.userRecord("u" + n, "书友" + n);
        table("accounts").put(user.get("username"), user);
        return user;
    }

    private <K, V> Map<K, V> table(String name) {
        return store.table(name);
    }

    /** The param as a mainland mobile number (11 digits, 13-19); 103 otherwise. */
    private static String phone(StubServer.Req r, String key) throws StubServer.Fail {
        String phone = r.param(key).strip();
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new StubServer.Fail(103, "请输入正确的手机号");
        }
        return phone;
    }

    /** The code last sent to the phone; it is used up by a match. */
    private void checkCode(String phone, String code) throws StubServer.Fail {
        if (code.isEmpty() || !code.equals(table("smsCodes").get(phone))) {
            throw new StubServer.Fail(104, "验证码错误");
        }
        table("smsCodes").remove(phone);
    }

    private void setPhone(Map<String, Object> user, String phone) {
        Map<String, Map<String, Object>> phones = table("phones");
        Map<String, Object> old = phones.put(phone, user);
        if (old != null && old != user) {
            old.put("phoneNum", "");
        }
        phones.entrySet().removeIf(e -> e.getValue() == user && !e.getKey().equals(phone));
        user.put("phoneNum", mask(phone));
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private Map<String, Object> loggedIn(StubServer.Req r) throws StubServer.Fail {
        if (r.sessionId().isEmpty()) {
            throw new StubServer.Fail(102, "请先登录");
        }
        return server.caller(r);
    }

    private static String platformField(StubServer.Req r) throws StubServer.Fail {
        switch (r.param("type")) {
            case "0": return "isBindWechat";
            case "1": return "isBindQQ";
            case "2": return "isBindWb";
            case "3": return "isBindHuaWei";
            default: throw new StubServer.Fail(103, "unknown platform");
        }
    }

    private List<String[]> goods(String key) {
        List<String[]> out = new ArrayList<>();
        for (String line : store.lists.getOrDefault(key, List.of())) {
            out.add(line.split("\\|"));
        }
        return out;
    }

    private List<Map<String, Object>> orders(Map<String, Object> user) {
        return store.<String, List<Map<String, Object>>>table("orders")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new ArrayList<>());
    }

    private Map<String, Integer> signIns(Map<String, Object> user) {
        return store.<String, Map<String, Integer>>table("signIns")
                .computeIfAbsent(String.valueOf(user.get("username")), k -> new LinkedHashMap<>());
    }

    private int number(String key) {
        return Integer.parseInt(store.value(key, "0"));
    }

    /** Page "page" (1-based) of the rows, newest (last added) first. */
    private static Object page(StubServer.Req r, List<Map<String, Object>> rows) {
        List<Map<String, Object>> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.param("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(newest.size(), (page - 1) * PAGE);
        return Json.obj("list", new ArrayList<>(newest.subList(from, Math.min(newest.size(), from + PAGE))));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
