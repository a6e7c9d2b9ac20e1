/*
 * Applies theme colours to an activity's views: the caller first binds view ids to theme
 * attributes, then calls apply. apply resolves each attribute in the activity's current theme and
 * sets a background or a text colour. Bindings are kept, so apply can run again after the theme
 * changes. A view that is not found, or an attribute that does not resolve, is skipped.
 */
package com.welvodor.breader.commonlib.helper.theme;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives views of an activity their background or text colour from attributes of its current
 * theme: bind them, then apply. Views that are not shown are skipped.
 */
public class ThemeHelper {
    private final Activity activity;
    /**
     * Each entry is {viewId, attrId}, and apply walks the entries in the order they were bound.
     */
    private final List<int[]> backgrounds = new ArrayList<>();
    private final List<int[]> texts = new ArrayList<>();

    public ThemeHelper(Activity activity) {
        this.activity = activity;
    }

    public void setBackgroundAttr(int viewId, int attrId) {
        backgrounds.add(new int[]{viewId, attrId});
    }

    public void setTextAttr(int viewId, int attrId) {
        texts.add(new int[]{viewId, attrId});
    }

    public void apply() {
        // One TypedValue is reused for every lookup, and each resolveAttribute call overwrites it.
        TypedValue value = new TypedValue();
        for (int[] binding : backgrounds) {
            View view = activity.findViewById(binding[0]);
            if (view != null && activity.getTheme().resolveAttribute(binding[1], value, true)) {
                // A nonzero resourceId means the attribute points to a resource, either a drawable
                // or a colour. Otherwise data holds a literal colour value.
                if (value.resourceId != 0) {
                    view.setBackgroundResource(value.resourceId);
                } else {
                    view.setBackgroundColor(value.data);
                }
            }
        }
        for (int[] binding : texts) {
            View view = activity.findViewById(binding[0]);
            // Only a TextView can take a text colour, so other views bound here are left alone.
            if (view instanceof TextView && activity.getTheme().resolveAttribute(binding[1], value, true)) {
                ((TextView) view).setTextColor(value.resourceId != 0
                        ? activity.getResources().getColorStateList(value.resourceId) : android.content.res.ColorStateList.valueOf(value.data));
            }
        }
    }
}
