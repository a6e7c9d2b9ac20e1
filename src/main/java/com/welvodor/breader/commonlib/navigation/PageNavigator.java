/*
 * Static routing helpers that turn app actions into ARouter navigations by path, attaching extras
 * such as userPath, source and ids. Every navigation is wrapped so exceptions are printed and
 * swallowed, and callers get no failure signal except the null from navigateAndGet. openDeepLink
 * is the entry point for link strings. It strips the scheme and lets dispatchUri handle home-tab
 * switches and tab-change events. Otherwise it finishes the current activity, merges source into
 * userPath through appendUserPath and appendQueryParam, and forwards every query parameter as a
 * string extra. The four home tabs share the "/app/home" route and differ only in the "tab" extra.
 */
package com.welvodor.breader.commonlib.navigation;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.bean.TextValue;
import com.welvodor.breader.commonlib.external.ActivityStack;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.BookCommentModel;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.router.service.IBookshelfService;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A centralized page navigation utility using ARouter's path-based routing.
 */
public class PageNavigator {

    /**
     * Navigate to a page by path and return the result (for services).
     */
    public static Object navigateAndGet(String path) {
        // Any exception while building or navigating turns into a null result, so callers such as
        // addToBookshelf must treat null as failure.
        try {
            return ARouter.getInstance().build(path).navigation();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ==================== Deep Link / Uri Navigation ====================

    /**
     * Handle deep link URIs with "breader://" scheme or plain paths.
     */
    public static void openDeepLink(String deepLink, String userPath) {
        // A null or empty link returns without navigating and without finishing any activity.
        if (TextUtils.isEmpty(deepLink)) {
            return;
        }
        try {
            String schemeMarker = "breader://";
            // Trimming before the prefix check keeps leading whitespace from hiding the scheme.
            String link = deepLink.trim();
            if (link.startsWith(schemeMarker)) {
                // keep the leading slash of the path
                link = link.substring(schemeMarker.length() - 1, link.length());
            }
            // A link without the scheme is parsed as given, so a plain path such as
            // "/bookstore/search" works the same way.
            Uri uri = Uri.parse(link);
            // Links handled here return before the current activity is finished, so a tab switch
            // leaves the calling screen open.
            if (dispatchUri(uri)) {
                return;
            }

            // The current activity is finished before the route is built, so it is already closed
            // even if navigation below throws.
            ActivityStack.finishCurrentActivity();

            // For example, userPath "home" with a link carrying source=banner becomes
            // "home,banner".
            String source = uri.getQueryParameter("source");
            if (!TextUtils.isEmpty(source)) {
                userPath = userPath + "," + source;
            }
            // appendUserPath replaces any userPath already in the link with the merged value; an
            // empty userPath leaves the link untouched.
            uri = appendUserPath(uri, userPath);
            // ARouter hands a link's query on only for declared fields: the screens read them as extras
            Postcard postcard = ARouter.getInstance().build(uri);
            // getQueryParameter returns the first decoded value, so a name repeated in the link
            // becomes a single extra.
            for (String name : uri.getQueryParameterNames()) {
                postcard.withString(name, uri.getQueryParameter(name));
            }
            postcard.navigation();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ==================== Bookshelf / Main ====================

    public static void openBookshelfTab() {
        try {
            // All home tabs target "/app/home", and the opened screen is chosen by the "tab"
            // extra.
            Postcard postcard = ARouter.getInstance().build("/app/home");
            postcard.withString("tab", "bookshelf");
            // Only the bookshelf tab sends clearOpenBookViewAnim.
            postcard.withBoolean("clearOpenBookViewAnim", true);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same home route as the bookshelf tab but without the animation flag.
     */
    public static void openBookstoreTab() {
        try {
            Postcard postcard = ARouter.getInstance().build("/app/home");
            postcard.withString("tab", "bookstore");
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUserCenterTab() {
        try {
            Postcard postcard = ARouter.getInstance().build("/app/home");
            postcard.withString("tab", "usercenter");
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url is forwarded as is, including null when dispatchUri gets a square link without a url
     * parameter.
     */
    public static void openSquareTab(String url) {
        try {
            Postcard postcard = ARouter.getInstance().build("/app/home");
            postcard.withString("url", url);
            postcard.withString("tab", "square");
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Bookstore ====================

    public static void openSearch(String userPath) {
        // userPath is the only extra this route receives.
        navigateWithUserPath("/bookstore/search", userPath);
    }

    /**
     * Opens the in-app browser without a "Referer" extra; openBrowserWithReferer adds one.
     */
    public static void openBrowser(String url, String userPath) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/browser");
            postcard.withString("url", url);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openRanking(String userPath, String classifyId) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/ranking");
            postcard.withString("userPath", userPath);
            postcard.withString("classifyId", classifyId);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openLibrary(String userPath) {
        navigateWithUserPath("/bookstore/library", userPath);
    }

    public static void openEditorRecommend(String editorId, String userPath) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/editorrecommend");
            postcard.withString("editorId", editorId);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openBookList(String bookListId, String userPath) {
        try {
            // "/bookstore/bookList" is shared with the next two methods; each selects its mode by
            // the extras it sets: bookListId here.
            Postcard postcard = ARouter.getInstance().build("/bookstore/bookList");
            postcard.withString("bookListId", bookListId);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openSubClassifyList(String subClassifyId, String userPath) {
        try {
            // Same list route, selected by subClassifyId instead of bookListId.
            Postcard postcard = ARouter.getInstance().build("/bookstore/bookList");
            postcard.withString("subClassifyId", subClassifyId);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openBookListBySubType(int type, String bookId, String userPath, String channelId) {
        try {
            // Same list route, driven by an int subType plus the book and channel it is based on.
            Postcard postcard = ARouter.getInstance().build("/bookstore/bookList");
            postcard.withInt("subType", type);
            postcard.withString("accordingToBookId", bookId);
            postcard.withString("userPath", userPath);
            postcard.withString("channelId", channelId);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * source and userPath stay separate extras here, unlike openDeepLink, which folds source into
     * userPath.
     */
    public static void openBookDetails(String bookId, String source, String userPath) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/bookDetails");
            postcard.withString("bookId", bookId);
            postcard.withString("source", source);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Reader ====================

    public static void openReader(String bookId, int chapterNum, String source, String userPath) {
        // Delegates with contentPositionPercent -1, which openReaderAt forwards unchanged as the
        // "offset" extra.
        openReaderAt(bookId, chapterNum, -1, source, userPath);
    }

    public static void openReaderAt(String bookId, int chapterNum, int contentPositionPercent,
                                    String source, String userPath) {
        try {
            // Finishing first means the reader takes the caller's place in the stack. If building
            // the route fails, the caller is still gone.
            ActivityStack.finishCurrentActivity();

            Postcard postcard = ARouter.getInstance().build("/bookview/bookread");
            postcard.withString("bookId", bookId);
            postcard.withInt("chapterNum", chapterNum);
            // The percent value travels under the key "offset", which the reader screen must read.
            postcard.withInt("offset", contentPositionPercent);
            postcard.withString("source", source);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Bookshelf sub-pages ====================

    public static void openReadHistory(String userPath) {
        // Delegates to navigateWithUserPath, so only userPath is attached.
        navigateWithUserPath("/bookshelf/history", userPath);
    }

    // ==================== User Center ====================

    public static void openChargeHistory() {
        // The route path is used exactly as spelled, and the returned object is ignored.
        navigateAndGet("/usercenter/chagerhistory");
    }

    public static void openSettings() {
        navigateAndGet("/usercenter/setting");
    }

    public static void openCharge() {
        // The browser is used only when pay-now is enabled and the configured recharge URL is a
        // network URL; every other case opens the native charge page.
        if (AppConfigManager.getInstance().isPayNowEnabled()) {
            String chargeUrl = AppConfigManager.getInstance().getRechargeUrl();
            // 判断是否是网络路径
            if (URLUtil.isNetworkUrl(chargeUrl)) {
                // 自行组装referer
                Uri uri = Uri.parse(chargeUrl);
                String referer = "http://" + uri.getHost();
                // Passes an empty userPath, so the browser gets an empty string rather than null.
                openBrowserWithReferer(chargeUrl, "", referer);
            } else {
                navigateAndGet("/usercenter/charge");
            }
        } else {
            navigateAndGet("/usercenter/charge");
        }
    }

    public static void openBrowserWithReferer(String url, String userPath, String refer) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/browser");
            postcard.withString("url", url);
            // The extra key is spelled like the HTTP header name, and the browser screen reads it
            // under that exact key.
            postcard.withString("Referer", refer);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an activity there is no result channel. With one, ARouter starts the page for a
     * result, so the caller later receives requestCode.
     */
    public static void openVip(Activity activity, int requestCode) {
        if (activity == null) {
            navigateAndGet("/usercenter/vip");
        } else {
            try {
                // Exceptions here are caught locally because this branch does not go through
                // navigateAndGet.
                ARouter.getInstance().build("/usercenter/vip").navigation(activity, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openSign() {
        navigateAndGet("/usercenter/sign");
    }

    /**
     * consumeType reaches the page under the key "type".
     */
    public static void openConsumeList(String consumeType) {
        try {
            Postcard postcard = ARouter.getInstance().build("/usercenter/consumelist");
            postcard.withString("type", consumeType);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAbout(boolean showConnectInfoPage) {
        try {
            Postcard postcard = ARouter.getInstance().build("/usercenter/about");
            // The flag is sent under "isConnectInfoPage", not under the parameter's name.
            postcard.withBoolean("isConnectInfoPage", showConnectInfoPage);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCancellation() {
        try {
            // This route belongs to the "/app" group, unlike the other user-center pages.
            ARouter.getInstance().build("/app/cancellation").navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Login ====================

    public static void openLogin() {
        navigateAndGet("/common/login");
    }

    /**
     * Always started for a result, so unlike openVip this needs a non-null activity.
     */
    public static void openAuthCode(Activity activity, int requestCode, String phone, String oldPhoneNum) {
        try {
            Postcard postcard = ARouter.getInstance().build("/common/authCode");
            postcard.withString("phoneNum", phone);
            postcard.withString("oldPhoneNum", oldPhoneNum);
            // Both phone numbers are passed as given; oldPhoneNum may be null.
            postcard.navigation(activity, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openBindPhoneLogin() {
        try {
            // Reuses the login route and tells it apart from openLogin only by isBindPhone.
            Postcard postcard = ARouter.getInstance().build("/common/login");
            postcard.withBoolean("isBindPhone", true);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPhoneRebind() {
        navigateAndGet("/common/phoneRebind");
    }

    // ==================== Bookshelf Service ====================

    /**
     * 通过 ARouter 获取 IBookshelfService 并加入书架；获取不到时回调 onFailure
     */
    public static void addToBookshelf(Activity from, List<String> bookIds, BookshelfCallback callback) {
        // The service comes from navigateAndGet, so a missing route or a failed navigation shows
        // up as null.
        IBookshelfService service = (IBookshelfService) PageNavigator.navigateAndGet("/bookshelf/service");
        if (service != null) {
            service.addToBookshelf(from, bookIds, callback);
        } else {
            // The callback is optional; on failure it receives a fixed message.
            if (callback != null) {
                callback.onFailure("加入书架失败");
            }
        }
    }

    // ==================== Bookstore: Comment ====================

    public static void openBookComments(BookInfo bookInfo) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/bookCommentList");
            // The book is passed as Serializable under "book_info", while the reply page below
            // takes a Parcelable.
            postcard.withSerializable("book_info", bookInfo);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCommentReply(BookCommentModel comment) {
        try {
            Postcard postcard = ARouter.getInstance().build("/bookstore/bookCommentReply");
            postcard.withParcelable("commentModel", comment);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCommentWrite(Activity activity, String bookId, boolean readerMenu) {
        // A user without a phone number gets a prompt to bind one instead of the comment editor.
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getPhoneNum())) {
            final CustomTextViewDialog dialog = new CustomTextViewDialog(activity);
            // The dialog is dark only when both the night setting and readerMenu are true. Night
            // theme opened outside the reader menu still gets a day dialog.
            if (isNightTheme() && readerMenu) {
                dialog.setNightMode(true);
            } else {
                dialog.setNightMode(false);
            }
            dialog.setMessage(R.string.bind_phone_before_comment);
            dialog.setPositiveButton(R.string.bind_phone_before_comment_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button routes to the bind-phone login and then closes the
                    // dialog; the final local lets both listeners reach it.
                    openBindPhoneLogin();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.bind_phone_before_comment_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            try {
                Postcard postcard = ARouter.getInstance().build("/bookstore/bookCommentWrite");
                postcard.withString("bookId", bookId);
                postcard.navigation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isNightTheme() {
        // Reads the stored theme flag, and false is the default when it was never set.
        return PrefUtils.getBoolean("SettingThemeNight", false);
    }

    // ==================== Helpers ====================

    /**
     * Handles in-app URIs that switch home tabs or post a tab change event; returns true if handled.
     */
    private static boolean dispatchUri(Uri uri) {
        // The path is compared after openDeepLink has stripped the scheme, so both link forms
        // reach these checks.
        String path = uri.getPath();
        if ("/bookstore/changeTab".equals(path)) {
            // Only an event is posted and nothing is navigated; channelId may be null when the
            // link lacks it.
            String channelId = uri.getQueryParameter("channelId");
            EventBus.getDefault().post(new TextValue(channelId));
            return true;
        } else if ("/app/home".equals(path)) {
            String tab = uri.getQueryParameter("tab");
            if (tab == null) {
                // no tab: let ARouter open /app/home as it is
                return false;
            }
            // Each tab is re-routed through its open helper so the extras match direct calls. Any
            // other tab value falls through and the method still returns true.
            switch (tab) {
                case "bookshelf":
                    openBookshelfTab();
                    break;
                case "bookstore":
                    openBookstoreTab();
                    break;
                case "square":
                    String url = uri.getQueryParameter("url");
                    openSquareTab(url);
                    break;
                case "usercenter":
                    openUserCenterTab();
                    break;
                default:
                    break;
            }
        } else {
            // Any other path is left for openDeepLink to route through ARouter.
            return false;
        }
        return true;
    }

    /**
     * Shared by routes whose only extra is userPath; failures are printed, not rethrown.
     */
    private static void navigateWithUserPath(String path, String userPath) {
        try {
            Postcard postcard = ARouter.getInstance().build(path);
            postcard.withString("userPath", userPath);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri appendQueryParam(Uri uri, String key, String value) {
        // Names are read before the builder clears the query, because the copy loop needs the
        // original values.
        Set<String> paramNames = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();

        // 复制所有原有参数（除了要修改的重复参数）
        for (String name : paramNames) {
            // Every value for key is dropped, and other names keep only their first value.
            // "?a=1&userPath=x" with userPath=y becomes "?a=1&userPath=y".
            if (!name.equals(key)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }

        // 添加新参数
        builder.appendQueryParameter(key, value);

        // The new parameter always comes last in the rebuilt query.
        return builder.build();
    }

    private static Uri appendUserPath(Uri uri, String userPath) {
        // With an empty or null userPath the link is returned unchanged, so any userPath already
        // in it survives.
        if (TextUtils.isEmpty(userPath)) {
            return uri;
        }
        uri = appendQueryParam(uri, "userPath", userPath);
        return uri;
    }
}
