/*
 * Collects view-to-attribute bindings through Builder. On each setTheme call it builds a fresh
 * Theme from the activity's own theme plus the given style, and pushes that Theme through
 * ViewSetter objects. Id bindings become new ViewBackgroundSetter or ImageDrawableSetter instances
 * on every call, while setters added directly are reused. Background bindings run first, then
 * drawable bindings, then added setters, so the later one wins when two of them touch the same
 * view property.
 */
package com.welvodor.breader.commonlib.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches a set of views between themes: each bound view takes its background or image from a
 * theme attribute, resolved in the style passed to {@link #setTheme(int)}.
 */
public class ThemeController {
    private final Activity activity;
    private final List<ViewSetter> setters;
    private final List<int[]> backgroundBindings;
    private final List<int[]> drawableBindings;

    private ThemeController(Builder builder) {
        activity = builder.activity;
        // The builder's lists are copied, so calls on the Builder after build() do not change this
        // controller.
        setters = new ArrayList<>(builder.setters);
        backgroundBindings = new ArrayList<>(builder.backgroundBindings);
        drawableBindings = new ArrayList<>(builder.drawableBindings);
    }

    /**
     * Applies the style themeResId on top of the activity's theme to every bound view. Views bound
     * by id are looked up in the activity each time, so a view not (yet) shown is skipped.
     */
    public void setTheme(int themeResId) {
        if (activity == null) {
            return;
        }
        // Works on a new Theme copied from the activity's theme, so applying the style never
        // changes the activity's own theme. Passing force true lets the style override attributes
        // that the activity theme already sets.
        Resources.Theme theme = activity.getResources().newTheme();
        theme.setTo(activity.getTheme());
        theme.applyStyle(themeResId, true);
        for (int[] binding : backgroundBindings) {
            new ViewBackgroundSetter(findView(binding[0]), binding[1]).setValue(theme);
        }
        for (int[] binding : drawableBindings) {
            new ImageDrawableSetter(findView(binding[0]), binding[1]).setValue(theme);
        }
        for (ViewSetter setter : setters) {
            setter.setValue(theme);
        }
    }

    private View findView(int viewId) {
        return activity.findViewById(viewId);
    }

    public static class Builder {
        private final Activity activity;
        private final List<ViewSetter> setters = new ArrayList<>();
        private final List<int[]> backgroundBindings = new ArrayList<>();
        private final List<int[]> drawableBindings = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view with viewId takes its background from attrId. */
        public Builder bindBackground(int viewId, int attrId) {
            // Each pair is stored as {viewId, attrId}; setTheme reads index 0 as the view and
            // index 1 as the attribute.
            backgroundBindings.add(new int[]{viewId, attrId});
            return this;
        }

        /** The ImageView with viewId takes its image from attrId. */
        public Builder bindDrawable(int viewId, int attrId) {
            drawableBindings.add(new int[]{viewId, attrId});
            return this;
        }

        public Builder addSetter(ViewSetter setter) {
            setters.add(setter);
            return this;
        }

        public ThemeController build() {
            return new ThemeController(this);
        }
    }
}
