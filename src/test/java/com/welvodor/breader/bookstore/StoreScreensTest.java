package com.welvodor.breader.bookstore;

import static com.welvodor.breader.StartApp.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.history.SearchHistory;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store's screens, opened by their routes as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g10001");
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.resetRouter();
    }

    /** Navigates like the app (ARouter from the application) and returns the screen once it has loaded. */
    static Activity open(Postcard postcard) throws Exception {
        postcard.navigation();
        Activity home = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        return runFor(home, 3);
    }

    static List<String> texts(Activity screen) {
        return StartApp.texts(screen.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** Taps the text's view, or the nearest of its parents that takes taps. */
    static void tap(View root, String text) {
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchShowsMatchesWhileTypingThenAllResultsAndKeepsTheWord() throws Exception {
        Activity search = open(ARouter.getInstance().build("/bookstore/search"));
        EditText input = search.findViewById(R.id.et_search_input);
        input.setText("林");
        runFor(search, 2);
        List<String> texts = texts(search);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雾港灯塔", "雨夜车站")));
        search.findViewById(R.id.tv_search_btn).performClick();
        runFor(search, 2);
        texts = texts(search);
        assertTrue(texts.toString(), texts.contains("共找到 2 本相关书籍") && texts.contains("林远舟"));
        assertEquals(Arrays.asList("林"), Arrays.asList(new SearchHistory().load()));
    }

    @Test
    public void subClassifyListFiltersByType() throws Exception {
        Activity list = open(ARouter.getInstance().build("/bookstore/bookList").withString("subClassifyId", "悬疑"));
        assertTrue(texts(list).containsAll(Arrays.asList("悬疑", "雾港灯塔", "雨夜车站")));
        tap(list.findViewById(R.id.book_type_taggroup), "完结");
        runFor(list, 2);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("雨夜车站") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void rankingOpensOnTheAskedClassifyAndSwitchesTabs() throws Exception {
        Activity ranking = open(ARouter.getInstance().build("/bookstore/ranking").withString("classifyId", "3"));
        List<String> texts = texts(ranking);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("人气榜", "青梧书院", "银杏巷的信")));
        tap(ranking.findViewById(R.id.tab_indicator), "男生");
        runFor(ranking, 2);
        tap(ranking.findViewById(R.id.view_pager), "完结榜");
        runFor(ranking, 2);
        texts = texts(ranking);
        assertTrue(texts.toString(), texts.contains("星海拾荒者") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void libraryOpensASubClassifysList() throws Exception {
        Activity library = open(ARouter.getInstance().build("/bookstore/library"));
        tap(library.findViewById(R.id.library_tag_recycler_view), "女生");
        runFor(library, 1);
        tap(library.findViewById(R.id.classify_list_recycler_view), "都市");
        Activity list = runFor(library, 3);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("都市", "小城面包店", "银杏巷的信")));
    }

    @Test
    public void editorPicksAndEditorsOpenTheirBooksAndEditor() throws Exception {
        Activity editors = open(ARouter.getInstance().build("/bookstore/editorrecommend"));
        List<String> texts = texts(editors);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("编辑小周", "雾港灯塔")));
        tap(editors.findViewById(R.id.title_switch_button), "编辑");
        runFor(editors, 2);
        tap(editors.findViewById(R.id.view_pager), "编辑阿青");
        Activity one = runFor(editors, 3);
        texts = texts(one);
        assertTrue(texts.toString(), texts.contains("小城面包店") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void eventsOpenTheirLinks() throws Exception {
        Activity events = open(ARouter.getInstance().build("/bookstore/operationList"));
        assertTrue(texts(events).containsAll(Arrays.asList("新书季", "冬日书单")));
        tap(events.findViewById(R.id.recycler_view), "冬日书单");
        Activity list = runFor(events, 3);
        assertTrue(texts(list).containsAll(Arrays.asList("冬日暖心", "银杏巷的信")));
    }
}
