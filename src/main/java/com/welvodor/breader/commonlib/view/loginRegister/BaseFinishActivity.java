/*
 * Keeps a soft reference to the activity in a map keyed by its toString() value, added in onCreate
 * and removed in onDestroy.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import android.app.Activity;
import android.os.Bundle;

import com.melrevia.common.view.base.BaseFragmentActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class BaseFinishActivity extends BaseFragmentActivity {

    /**
     * An instance field, so each activity's map holds at most its own entry.
     */
    private final HashMap<String, SoftReference<Activity>> activityRefs = new HashMap<String, SoftReference<Activity>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftReference<Activity> activityRef = new SoftReference<Activity>(this);
        this.activityRefs.put(toString(), activityRef);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes with the same toString() key used by put in onCreate.
        this.activityRefs.remove(toString());
    }

}
