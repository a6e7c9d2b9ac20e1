/*
 * Builds each screen's content in onCreate from two subclass hooks, the layout id and an optional
 * header view, then calls initView. It also offers a double-back-press check and activity starts
 * with a slide animation in either direction. lastBackPress is the only state kept across calls.
 */
package com.melrevia.common.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melrevia.common.R;

/**
 * Base activity. onCreate sets the content from getLayoutId() (none when 0), puts
 * getHeaderView() above it when that is not null, then calls initView().
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /** Direction of the screen change: LEFT_TO_RIGHT = the new screen comes in from the left. */
    public enum AnimType {
        ANIM_LEFT_TO_RIGHT, ANIM_RIGHT_TO_LEFT
    }

    /**
     * Window in milliseconds for the second back press.
     */
    private static final long BACK_INTERVAL = 2000;
    /**
     * Time of the last back press that returned false. It starts at 0, so the first press is
     * always outside the window.
     */
    private long lastBackPress;

    /** The layout of the screen, or 0 when the subclass sets its content itself. */
    protected abstract int getLayoutId();

    /** A view put above the layout (e.g. a title bar), or null. */
    protected View getHeaderView() {
        return null;
    }

    /** Called once the content view is set. */
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // Both hooks are read before any content is set. A subclass whose getHeaderView builds a
        // view can use this activity as its context.
        View header = getHeaderView();
        if (layoutId != 0) {
            if (header == null) {
                setContentView(layoutId);
            } else {
                // The header and the inflated layout are stacked in a vertical LinearLayout, with
                // the header at its natural height on top.
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The container is passed as parent only so the layout's root LayoutParams are
                // resolved. attachToRoot is false, and the view is added on the next line with a
                // weight.
                View content = getLayoutInflater().inflate(layoutId, container, false);
                // Height 0 with weight 1 makes the content fill everything below the header.
                container.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                setContentView(container);
            }
        } else if (header != null) {
            // With no layout but a header, the header alone becomes the content. With neither, no
            // content is set and initView still runs.
            setContentView(header);
        }
        initView();
    }

    /** Full-screen window; call before super.onCreate (splash and welcome screens). */
    protected void beforeOnCreate() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** False on a first back press (remembered), true on a second one within two seconds. */
    public boolean isSecondBackPress() {
        long now = System.currentTimeMillis();
        // For example, presses at 1000 ms and 2500 ms differ by 1500 < 2000, so the second returns
        // true. A press at 3500 ms after one at 1000 ms returns false and restarts the window.
        if (now - lastBackPress < BACK_INTERVAL) {
            // Clearing to 0 makes a third quick press count as a first press again.
            lastBackPress = 0;
            return true;
        }
        lastBackPress = now;
        return false;
    }

    /** Starts the screen with a slide in the given direction; finishes this one when finish is true. */
    public void startActivityWithAnim(Intent intent, boolean finish, AnimType animType) {
        startActivity(intent);
        // Any value other than ANIM_LEFT_TO_RIGHT, including null, takes the right-to-left slide.
        if (animType == AnimType.ANIM_LEFT_TO_RIGHT) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.common_slide_in_right, R.anim.common_slide_out_left);
        }
        if (finish) {
            // finish comes after overridePendingTransition, so the chosen slide applies to this
            // transition.
            finish();
        }
    }

    public void startActivityWithAnim(Class<?> cls, boolean finish, AnimType animType) {
        startActivityWithAnim(new Intent(this, cls), finish, animType);
    }
}
