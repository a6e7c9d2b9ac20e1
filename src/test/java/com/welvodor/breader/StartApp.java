/*
 * Points the app's API host at a local port, builds the launcher activity from the package's
 * launch Intent and lets it run for start.seconds, 6 by default. runFor follows each activity
 * started along the way, so the screen captured is the last one reached. When a dialog is showing,
 * it is drawn over a dimmed screen and its texts are printed instead of the screen's.
 */
package com.welvodor.breader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a user starts it, from the manifest's launcher activity, in Robolectric (its
 * host here): the README's start command calls it with -Dstub.port (the stand-in server) and
 * -Dstart.png. It saves a PNG of the screen and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.putString("KEY_FORCE_API_HOST", "http://127.0.0.1:" + System.getProperty("stub.port"));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch Intent, so the test follows whichever activity the
        // manifest marks as launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Activity shown = runFor(activity, Long.getLong("start.seconds", 6));
        View screen = shown.getWindow().getDecorView();
        // Only the latest dialog is used, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        save(screen, top, new File(System.getProperty("start.png", "target/start.png")));
        System.out.println("SCREEN " + shown.getClass().getSimpleName());
        for (String text : texts(top != null ? top : screen, new ArrayList<String>())) {
            System.out.println("TEXT " + text);
        }
    }

    /** Lets the app run: real time for the server's replies, clock time for its delays. */
    public static Activity runFor(Activity start, long seconds) throws Exception {
        Activity current = start;
        // Each round advances the looper clock by 100 ms and sleeps 50 ms of real time, so 6
        // seconds gives 60 rounds: 6 s of clock time and about 3 s of real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            // Robolectric doesn't start activities by itself, so a started Intent that has a
            // component is taken off the queue and built here. Later rounds watch the new
            // activity; Intents without a component stay queued.
            Intent next = shadowOf(current).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(current).getNextStartedActivity();
                current = (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        return current;
    }

    public static List<String> texts(View view, List<String> out) {
        // getGlobalVisibleRect is false for a view with no visible area, which skips its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return out; // off screen: another pager page
        // Newlines become spaces, so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static void save(View screen, View dialog, File file) throws Exception {
        // The screen must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Black at alpha 120 out of 255 dims the screen behind the dialog.
            canvas.drawARGB(120, 0, 0, 0);
            // Centres the dialog: a 1080-wide screen with an 800-wide dialog shifts it 140 px to
            // the right.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // Creates the output's directories before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file.getAbsolutePath());
    }
}
