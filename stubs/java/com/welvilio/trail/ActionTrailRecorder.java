// Stand-in for the Welvilio APM agent's action-trail recorder, which is not available here: every hook does nothing.
package com.welvilio.trail;

import android.view.View;

public class ActionTrailRecorder {
    private static final ActionTrailRecorder INSTANCE = new ActionTrailRecorder();

    public static ActionTrailRecorder getInstance() {
        return INSTANCE;
    }

    public void onClick(View view, Object createdBy) {}
    public void onItemClick(View view, int position, Object createdBy) {}
    public void onItemSelected(View view, int position, Object createdBy) {}
    public void onMenuItemClick(Object item, Object view) {}
    public void onOptionsItemSelected(Object item, Object object) {}
    public void onPageSelected(int position, Object object) {}
}
