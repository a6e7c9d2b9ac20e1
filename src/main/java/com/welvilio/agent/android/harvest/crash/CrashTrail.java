/*
 * Singleton that forwards UI interaction callbacks (clicks, item selections, menu and options
 * items, page changes) to the shared ActionTrailRecorder, keeping the view, position and origin
 * arguments exactly as received.
 */
package com.welvilio.agent.android.harvest.crash;

import android.view.View;

import com.welvilio.trail.ActionTrailRecorder;

public class CrashTrail {
   public void onClickEventEnter(View view,Object createdBy) {
    ActionTrailRecorder.getInstance().onClick(view,createdBy);
}
    public void onItemClickEnter(View view, int position,Object createdBy) {
	ActionTrailRecorder.getInstance().onItemClick(view, position, createdBy);
}
   public void onItemSelectedEnter(View view, int position,Object createdBy) {
	ActionTrailRecorder.getInstance().onItemSelected(view, position, createdBy);
}
  public void onMenuItemClickEnter(Object item,Object view) {
	ActionTrailRecorder.getInstance().onMenuItemClick(item,view);
}
  public void onOptionsItemSelectedEnter(Object item,Object object) {
	ActionTrailRecorder.getInstance().onOptionsItemSelected(item,object);
}
 public void onPageSelectedEnter(int position,Object object) {
	ActionTrailRecorder.getInstance().onPageSelected(position,object);
}
    /**
     * The JVM builds instance only when getInstance first touches this holder class, and class
     * initialization runs once even across threads.
     */
    private static class CrashTrailHolder
    {
        static CrashTrail instance = new CrashTrail();
    }

    public static CrashTrail getInstance()
    {
        return CrashTrailHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a CrashTrail.
     */
    private CrashTrail()
    {
    }
}
