package com.welvodor.breader.bookview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvodor.breader.bookview.view.ad.AdProvider;
import com.welvodor.breader.bookview.view.bookView.pageView.PageLayout;
import com.welvodor.breader.bookview.view.control.content.BookContentManager;
import com.welvodor.breader.bookview.view.control.content.ContentLoader;
import com.welvodor.breader.bookview.view.element.ChapterPage;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/** The composer's pages over two cached chapters: forward through a chapter end and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCompositionTest {
    static final String ONE = "第一章 长夜\n" + repeat("守塔人沿着螺旋楼梯一级一级往上走，数着台阶。", 9) + "\n"
            + repeat("The keeper counts the steps. ", 6);
    static final String TWO = "第二章 天亮\n" + repeat("海面泛起白光，雾慢慢散了。", 3);

    static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    static void write(File dir, int chapter, String text) throws Exception {
        try (DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(new File(dir, chapter + ".bz")))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pagesRunThroughAChapterEndIntoTheNextChapterAndBackTheSameWay() throws Exception {
        final File dir = RuntimeEnvironment.getApplication().getFilesDir();
        write(dir, 1, ONE);
        write(dir, 2, TWO);
        BookContentManager pages = new BookContentManager(null);
        assertTrue(load(pages, dir, 0));
        List<String> forward = new ArrayList<>();
        List<Integer> chapters = new ArrayList<>();
        while (true) {
            forward.add(ReaderTest.text(pages.getCurrentPage()));
            chapters.add(pages.getCurrentChapter().getChapterNum());
            if (pages.getNextPage() == null) {
                break;
            }
            ChapterPage before = pages.getCurrentPage();
            pages.composeNext();
            // a page ends where the next one starts, within a chapter
            if (before.getChapter().getChapterNum() == pages.getCurrentChapter().getChapterNum()) {
                assertEquals(before.getEndOffset(), pages.getCurrentChapter().getChapterOffset());
            } else {
                assertTrue(before.isLastPage());
                assertEquals(0, pages.getCurrentChapter().getChapterOffset());
            }
        }
        // every character once, in order; the English words keep together, hyphenated when broken
        assertEquals((ONE + TWO).replace("\n", ""), String.join("", forward).replace("-", ""));
        assertTrue(chapters.toString(), chapters.lastIndexOf(1) >= 1 && chapters.get(chapters.size() - 1) == 2);
        assertTrue(forward.get(chapters.indexOf(2)).startsWith("第二章 天亮"));
        // past the book's last page and before its first the move fails, and the page stays
        ChapterPage last = pages.getCurrentPage();
        assertMoveFails(pages, true);
        assertSame(last, pages.getCurrentPage());
        // back from the end, the same pages come in reverse
        List<String> backward = new ArrayList<>();
        backward.add(0, ReaderTest.text(pages.getCurrentPage()));
        while (pages.getPrevPage() != null) {
            pages.composePrevious();
            backward.add(0, ReaderTest.text(pages.getCurrentPage()));
        }
        assertEquals(forward, backward);
        ChapterPage first = pages.getCurrentPage();
        assertMoveFails(pages, false);
        assertSame(first, pages.getCurrentPage());
        assertEquals(1, pages.getCurrentChapter().getChapterNum());
    }

    /** Opens chapter 1 of the files in dir at offset; true when the load succeeds. */
    static boolean load(BookContentManager pages, final File dir, int offset) {
        final boolean[] loaded = {false};
        ContentLoader loader = new ContentLoader() {
            public String getChapterName(String bookId, int n) {
                return "第" + n + "章";
            }

            public String resolveChapterPath(String bookId, int n) {
                File file = new File(dir, n + ".bz");
                return file.exists() ? file.getPath() : null;
            }

            public void onLoadSuccess() {
                loaded[0] = true;
            }

            public void onLoadFailed(String path) {
            }
        };
        pages.load(new PageLayout(RuntimeEnvironment.getApplication()), "b1", "书", 1, offset, false, loader);
        return loaded[0];
    }

    @Test
    public void onAChapterWithAnEndMarkOpenedMidwayTheNextPageIsTheNextChapter() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "end");
        dir.mkdirs();
        // from its start, chapter 1 leaves no room for the end mark on its page; from offset 40 it does
        write(dir, 1, "第一章 雾\n" + repeat("灯塔的光一圈一圈扫过海面。", 9));
        write(dir, 2, TWO);
        BookContentManager pages = new BookContentManager(new AdProvider() {
            public boolean isAdChapter(int chapterNum) {
                return chapterNum == 1;
            }

            public BaseNativeAd loadAd(boolean atChapterEnd) {
                return null;
            }

            public boolean hasAdFor(int chapterNum, boolean atChapterEnd) {
                return false;
            }
        });
        assertTrue(load(pages, dir, 40));
        assertTrue(pages.getPrevPage().isFirstPage() && pages.getCurrentPage().isLastPage());
        assertEquals(2, pages.getNextPage().getChapter().getChapterNum());
    }

    static void assertMoveFails(BookContentManager pages, boolean forward) {
        try {
            if (forward) {
                pages.composeNext();
            } else {
                pages.composePrevious();
            }
            fail();
        } catch (Exception expected) {
        }
    }
}
