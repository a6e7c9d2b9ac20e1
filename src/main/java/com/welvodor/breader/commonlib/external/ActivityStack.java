/*
 * Tracks live activities and foreground state through lifecycle callbacks that registerLifecycle
 * attaches to the Application. Each created activity is pushed on a shared static stack and
 * removed when destroyed. finishActivitiesNamed finishes every stacked activity whose simple class
 * name matches. A count of started activities detects the move to the foreground, where a splash
 * ad may be shown, and the move to the background, which is reported to SplashAdThrottle.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvodor.breader.commonlib.advertisement.splash.SplashAdThrottle;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {

    /**
     * Holds activities in creation order from onActivityCreated until onActivityDestroyed;
     * getActivityStack hands out this same stack.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    /**
     * Set only by setCurrentActivity; while it is null, finishCurrentActivity does nothing.
     */
    private static String currentActivityName;
    /**
     * Started minus stopped activities, so 0 means no activity is visible.
     */
    private static int startedCount = 0;

    public static void finishCurrentActivity() {
        finishActivitiesNamed(currentActivityName);
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    public static void finishActivitiesNamed(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            String currentClassName = activity.getClass().getSimpleName();
            // Matching uses the simple name, so every instance of that class is finished.
            if (currentClassName.equals(className)) {
                activity.finish();
                // Removing through the iterator avoids a ConcurrentModificationException; the
                // later onActivityDestroyed remove then finds nothing and has no effect.
                iterator.remove();
            }
        }
    }

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.activityStack.push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The 0 check means only the first start after the app was fully in the background
            // counts, and the welcome screen is left out.
            if (startedCount == 0 && !"BKWelcomeActivity".equals(activity.getClass().getSimpleName())) {
                SplashAdThrottle.getInstance().showSplashIfDue(activity);
            }
            ++startedCount;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedCount;
            // Reaching 0 while the activity is not finishing means the app went to the background,
            // not that its last screen closed.
            if (startedCount == 0 && !activity.isFinishing()) {
                SplashAdThrottle.getInstance().recordShowTime();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.activityStack.remove(activity);
        }
    };
}
