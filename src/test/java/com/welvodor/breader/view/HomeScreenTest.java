package com.welvodor.breader.view;

import android.app.Activity;
import android.view.View;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("guest-home");
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        Activity home = Robolectric.buildActivity(BKHomeActivity.class).setup().get();
        home = StartApp.runFor(home, 4);
        Object gm = com.welvodor.breader.commonlib.external.GuideManager.getInstance();
        for (java.lang.reflect.Field f : gm.getClass().getDeclaredFields()) { f.setAccessible(true); System.out.println("GM " + f.getName() + "=" + f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : gm)); }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing() + " " + StartApp.texts(d.getWindow().getDecorView(), new ArrayList<String>())));
        int[] tabs = {R.id.tab_layout_0, R.id.tab_layout_1, R.id.tab_layout_2, R.id.tab_layout_3};
        for (int i = 0; i < 4; i++) {
            View screen = home.getWindow().getDecorView();
            StartApp.save(screen, null, new File("/tmp/home-tests/tab" + i + "a.png"));
            System.out.println("TAB " + i + " " + StartApp.texts(screen, new ArrayList<String>()));
            home.findViewById(tabs[i]).performClick();
            home = StartApp.runFor(home, 3);
            StartApp.save(screen, null, new File("/tmp/home-tests/tab" + i + ".png"));
            System.out.println("TAB " + i + " " + StartApp.texts(screen, new ArrayList<String>()));
        }
    }
}
