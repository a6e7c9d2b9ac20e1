/*
 * Sequences the main screen's prompts one at a time through a single pass method, showNextGuide.
 * Each pass handles at most one item in priority order: a pending deeplink or route, the new-user
 * activity dialog, the operation event dialog, the bookstore recommend guide, the primary guide,
 * then the bookshelf topic guide. Passes start from setCurrentTab, setPageVisible(true),
 * onPageResumed and each item's dismiss or failure callback, which marks that step done and runs
 * the next pass. attach must come first: it supplies the host activity, held weakly, and the
 * listener, and restores the steps already recorded as shown.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.google.gson.Gson;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.NewUserActivityModel;
import com.welvodor.breader.commonlib.model.OperationEventModel;
import com.welvodor.breader.commonlib.request.common.NewUserActivityRequest;
import com.welvodor.breader.commonlib.request.common.OperationEventRequest;
import com.welvodor.breader.commonlib.view.dialog.BKOperationEventDialog;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;

@NBSInstrumented
public class GuideManager {

    private static GuideManager instance;
    /**
     * Static, so a deeplink set before reset survives into the next instance.
     */
    private static String pendingDeeplink = null;
    private GuideListener guideListener;
    /**
     * Counts resumes seen while deeplinkHandled is set; on the second one the block lifts and a
     * pass runs.
     */
    private int resumeCount = 0;
    private WeakReference<Activity> activityRef;
    /**
     * Shared by both server requests, so while one is pending the other is not started.
     */
    private boolean requestInFlight;
    /**
     * Kept only in memory and cleared by every setCurrentTab, so each tab change checks for an
     * event again.
     */
    private boolean operationEventDone;
    private boolean newUserActivityDone;
    /**
     * Set when the bookstore or bookshelf guide starts; only setGuideShowing clears it, and
     * showNextGuide does not read it.
     */
    private boolean guideShowing;
    private boolean primaryGuideShown;
    private boolean bookstoreGuideShown;
    private boolean bookshelfTopicShown;
    private int currentTab = 0;
    private boolean pageVisible;
    private boolean deeplinkHandled;
    /**
     * True while an event dialog created here is open; every pass stops early while it is set.
     */
    private boolean eventDialogShowing;
    private String pendingRoute;
    private String pendingRouteParam;

    private GuideManager() {
    }

    private Activity getHostActivity() {
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        return activityRef.get();
    }

    public static GuideManager getInstance() {
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager();
                }
            }
        }
        return instance;
    }

    private void onNewUserGuideDismissed() {
        newUserActivityDone = true;
        showNextGuide();
    }

    private void onOperationEventDismissed() {
        operationEventDone = true;
        showNextGuide();
    }

    private void onPrimaryGuideDismissed() {
        showNextGuide();
    }

    private void handlePendingDeeplink() {
        if (!TextUtils.isEmpty(pendingDeeplink)) {
            Uri uri = Uri.parse(pendingDeeplink);
            handleDeeplink(uri);
            deeplinkHandled = true;
            pendingDeeplink = null;
        }
    }

    private void showNextGuide() {
        Activity hostActivity = getHostActivity();
        if (eventDialogShowing) {
            return;
        }
        if (hostActivity == null) {
            return;
        }

        // Deeplinks have highest priority
        if (deeplinkHandled) {
            return;
        }
        // Like the route branch, handling a deeplink ends this pass, so no prompt opens on top of
        // the linked page.
        if (!TextUtils.isEmpty(pendingDeeplink)) {
            Uri uri = Uri.parse(pendingDeeplink);
            handleDeeplink(uri);
            deeplinkHandled = true;
            pendingDeeplink = null;
            return;
        }
        // Routes rank below deeplinks and also set deeplinkHandled, blocking prompts in the same
        // way.
        if (!TextUtils.isEmpty(pendingRoute)) {
            PageNavigator.openDeepLink(pendingRoute, pendingRouteParam);
            deeplinkHandled = true;
            pendingRoute = null;
            pendingRouteParam = null;
            return;
        }

        // New user activity (tabs 0 or 1)
        if ((currentTab == 0 || currentTab == 1) && !newUserActivityDone) {
            requestNewUserActivity();
            return;
        }

        // Operation event (tabs 0 or 1)
        if ((currentTab == 0 || currentTab == 1) && !operationEventDone) {
            requestOperationEvent();
            return;
        }

        // Bookstore recommend guide (tab 1)
        if (currentTab == 1 && pageVisible && !bookstoreGuideShown) {
            if (guideListener != null) {
                guideShowing = true;
                guideListener.onShowBookstoreRecommendGuide();
                bookstoreGuideShown = true;
                PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
            }
            return;
        }

        // Primary guide
        if (guideListener != null && !primaryGuideShown) {
            showPrimaryGuide();
            return;
        }

        // Bookshelf topic guide (tab 0)
        if (guideListener != null && !bookshelfTopicShown && currentTab == 0) {
            guideShowing = true;
            guideListener.onShowBookshelfTopicGuide();
            bookshelfTopicShown = true;
            PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
        }
    }

    /**
     * Drops the activity and the singleton; the next getInstance builds a fresh manager whose
     * in-memory flags stay false until attach.
     */
    public void reset() {
        this.activityRef = null;
        instance = null;
    }

    /**
     * Uses an event cached by a request that finished while the user was off tabs 0 and 1, and
     * clears the cache so it is used once. Returns false when nothing is cached or there is no
     * host, so the caller goes to the server.
     */
    private boolean showCachedOperationEvent() {
        Activity hostActivity = getHostActivity();
        if (hostActivity == null) return false;
        String cachedJson = PrefUtils.getString("KEY_OPERATION_EVENT", "");
        if (TextUtils.isEmpty(cachedJson)) return false;
        OperationEventModel model = GsonUtils.fromJson(cachedJson, OperationEventModel.class);
        if (model == null || model.eventList == null || model.eventList.isEmpty()) return false;
        OperationEventModel.EventModel eventModel = model.eventList.get(0);
        eventDialogShowing = true;
        BKOperationEventDialog dialog = new BKOperationEventDialog(hostActivity, eventModel.picUrl, eventModel.scheme, eventModel.eventDesc);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                eventDialogShowing = false;
                onOperationEventDismissed();
            }
        });
        PrefUtils.putString("KEY_OPERATION_EVENT", "");
        return true;
    }

    /**
     * The dismiss handler runs right after the listener call, so the chain moves on without
     * waiting for the user.
     */
    private void showPrimaryGuide() {
        guideListener.onShowPrimaryGuide();
        primaryGuideShown = true;
        onPrimaryGuideDismissed();
    }

    private void requestNewUserActivity() {
        if (requestInFlight)
            return;
        requestInFlight = true;
        new NewUserActivityRequest(new RequestCallback() {
            @Override
            public void success(Object bean) {
                requestInFlight = false;
                // If the host is gone, newUserActivityDone stays false and a later pass requests
                // again.
                if (getHostActivity() == null)
                    return;
                eventDialogShowing = true;
                NewUserActivityModel model = (NewUserActivityModel) bean;
                BKOperationEventDialog dialog = new BKOperationEventDialog(getHostActivity(),
                        model.picUrl, "", model.message, true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        eventDialogShowing = false;
                        // Persisted only on dismissal, so if the app stops before then the dialog
                        // comes back on the next attach.
                        PrefUtils.putBoolean("KEY_HAS_SHOWN_NEW_USER_ACTIVITY", true);
                        AppUtils.showToast(R.string.obtain_success, false);
                        onNewUserGuideDismissed();
                    }
                });
            }

            @Override
            public void fail(String msg) {
                // A failure marks the step done for this instance only; nothing is persisted, so
                // the next attach retries.
                requestInFlight = false;
                onNewUserGuideDismissed();
            }
        });
    }

    private void requestOperationEvent() {
        if (showCachedOperationEvent()) {
            return;
        }
        if (requestInFlight)
            return;
        requestInFlight = true;
        new OperationEventRequest(new RequestCallback() {
            @Override
            public void success(Object bean) {
                requestInFlight = false;
                final OperationEventModel model = (OperationEventModel) bean;
                final Activity hostActivity = getHostActivity();
                // A result that arrives off tabs 0 and 1, or with no host, is cached for a later
                // pass, and the step stays open.
                if (hostActivity == null || !(currentTab == 0 || currentTab == 1)) {
                    cacheOperationEvent(model);
                    return;
                }
                if (model == null || model.eventList.isEmpty() || model.eventList.get(0) == null) {
                    onOperationEventDismissed();
                    return;
                }
                final OperationEventModel.EventModel eventModel = model.eventList.get(0);
                eventDialogShowing = true;
                BKOperationEventDialog dialog = new BKOperationEventDialog(hostActivity,
                        eventModel.picUrl, eventModel.scheme, eventModel.eventDesc);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        eventDialogShowing = false;
                        // An event that points to the home route ends the chain here and leaves
                        // operationEventDone false.
                        if (!TextUtils.isEmpty(eventModel.scheme) && eventModel.scheme.contains("/app/home")) {
                            return;
                        }
                        onOperationEventDismissed();
                    }
                });
            }

            @Override
            public void fail(String msg) {
                requestInFlight = false;
                onOperationEventDismissed();
            }
        });
    }

    private void handleDeeplink(Uri uri) {
        if (uri == null)
            return;
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String bookId = uri.getQueryParameter("bookId");
        String source = uri.getQueryParameter("source");
        // Only links with the app's own scheme and host are handled; anything else, or a missing
        // bookId or source, is ignored.
        if (!"breader".equals(scheme) || !"www.sample.example".equals(host))
            return;
        if (bookId != null && source != null && "/bookstore/bookDetails".equals(path)) {
            PageNavigator.openBookDetails(bookId, source, "A8,deeplink");
        } else if (bookId != null && source != null && "/bookview/bookread".equals(path)) {
            // Example: the query bookId=12&source=push&chapterNum=3 opens book 12 at chapter 3
            // with source push,deeplink; a missing or non-numeric chapterNum opens nothing.
            String chapterNumStr = uri.getQueryParameter("chapterNum");
            if (chapterNumStr != null) {
                try {
                    PageNavigator.openReader(bookId, Integer.parseInt(chapterNumStr), source + ",deeplink", "A8,deeplink,C1,C2");
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
    }

    /**
     * Writes the model as JSON under KEY_OPERATION_EVENT, the key that showCachedOperationEvent
     * reads.
     */
    private void cacheOperationEvent(OperationEventModel model) {
        if (model != null && !model.eventList.isEmpty()) {
            Gson gson = new Gson();
            PrefUtils.putString("KEY_OPERATION_EVENT", NBSGsonInstrumentation.toJson(gson, model));
        }
    }

    public void onPageResumed() {
        if (deeplinkHandled) {
            resumeCount++;
            if (resumeCount == 2) {
                deeplinkHandled = false;
                showNextGuide();
            }
        }
        // Runs on every resume after the count check, so a pending deeplink is handled even while
        // prompts are still blocked.
        handlePendingDeeplink();
    }

    public void attach(Activity activity, GuideListener listener) {
        activityRef = new WeakReference<>(activity);
        guideListener = listener;
        // Only these three steps are restored from preferences; the operation event and primary
        // guide start fresh, and no pass runs here.
        newUserActivityDone = PrefUtils.getBoolean("KEY_HAS_SHOWN_NEW_USER_ACTIVITY", false);
        bookstoreGuideShown = PrefUtils.getBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", false);
        bookshelfTopicShown = PrefUtils.getBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", false);
    }

    public void setCurrentTab(int tabIndex) {
        currentTab = tabIndex;
        operationEventDone = false;
        showNextGuide();
    }

    public void setPageVisible(boolean visible) {
        pageVisible = visible;
        if (visible) {
            showNextGuide();
        }
    }

    public void setGuideShowing(boolean showing) {
        guideShowing = showing;
    }

    public boolean isGuideShowing() {
        return guideShowing;
    }

    /**
     * Consumed by the next pass unless a deeplink is pending or one was just handled.
     */
    public void setPendingRoute(String route, String userPath) {
        pendingRoute = route;
        pendingRouteParam = userPath;
    }

    public void setPendingDeeplink(String uri) {
        pendingDeeplink = uri;
    }

    public String getPendingDeeplink() {
        return pendingDeeplink;
    }

    public interface GuideListener {
        void onShowPrimaryGuide();

        void onShowBookshelfTopicGuide();

        void onShowBookstoreRecommendGuide();
    }
}
