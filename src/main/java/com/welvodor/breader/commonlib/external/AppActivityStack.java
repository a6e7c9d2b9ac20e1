/*
 * Tracks the app's live activities and its foreground/background changes through one set of
 * lifecycle callbacks, which take effect only after registerLifecycle has been called with the
 * Application. Created activities are pushed onto a shared static stack and destroyed ones are
 * removed. A counter of started activities triggers SplashAdLauncher: it shows the splash when the
 * app comes back to the foreground and records a time when the app goes to the background.
 * Activities can also be finished by class simple name, either one given directly or the one
 * stored by setCurrentActivity.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvodor.breader.commonlib.advertisement.splash.SplashAdLauncher;

import java.util.Iterator;
import java.util.Stack;

public class AppActivityStack {

    /**
     * Holds activities in creation order, and getActivityStack hands out this same object, so
     * callers' changes affect the tracking.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    /**
     * Counts activities started but not yet stopped; for example, A starts (1), B starts (2), A
     * stops (1), so moving between screens never reaches zero.
     */
    private static int startedActivityCount;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.push(activity);
            String str = " add activity : " + activity.getClass().getSimpleName();

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
            String str = " remove activity : " + activity.getClass().getSimpleName();

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the first start from a count of zero, meaning a return to the foreground, shows
            // the splash, and BKWelcomeActivity is skipped by simple name.
            if (startedActivityCount == 0 && !"BKWelcomeActivity".equals(activity.getClass().getSimpleName())) {
                SplashAdLauncher.getInstance().showSplash(activity);
            }
            startedActivityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // A last stop from an activity that is finishing is not treated as going to the
            // background, so no show time is recorded.
            if (startedActivityCount == 0 && !activity.isFinishing()) {
                SplashAdLauncher.getInstance().recordShowTime();
            }
        }
    };

    private static String currentActivityName;

    public static void finishCurrentActivity() {
        finishActivitiesByName(currentActivityName);
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    /**
     * Every instance with a matching simple name is finished and removed through the iterator; its
     * later onActivityDestroyed then finds nothing to remove.
     */
    public static void finishActivitiesByName(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().getSimpleName().equals(activityName)) {
                activity.finish();
                it.remove();
            }
        }
    }

}
