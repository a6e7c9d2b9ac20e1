/*
 * Reads the current page aloud, then walks forward page by page through the listener, which owns
 * the pages. start creates the TextToSpeech engine once and speaks when its init succeeds. Each
 * finished utterance posts nextPage to the main thread, which advances the page, reports a chapter
 * change and speaks again, so reading goes on by itself until stop or the end of the loaded text.
 * Voice and speed changes speak the current page again from its beginning.
 */
package com.welvodor.breader.bookview.view.bookView.listenView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.AttributeSet;
import android.view.View;

import com.welvodor.breader.bookview.view.bookView.pageView.PageLayout;
import com.welvodor.breader.bookview.view.element.ChapterPage;

import java.util.Locale;

/**
 * Reads the book aloud with Android's TextToSpeech, a page at a time: when a page is read it turns
 * to the next one, and at a chapter's end it tells the listener, which loads the next chapter and
 * starts it again. The voice (setVoice: "0" lower, "1" higher, else normal) and the speed
 * (setSpeed: a step, 3 normal) are the listen panel's.
 */
public class ListenView extends View {
    /**
     * The same utterance id is given to every speak call, and the callbacks do not check it, so
     * any finished utterance counts as a page done.
     */
    private static final String PAGE = "page";

    /**
     * Utterance callbacks may arrive off the main thread; this handler moves page turning onto it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListenViewListener listener;
    private TextToSpeech tts;
    /**
     * True only after the engine's init reported SUCCESS; nothing is spoken before that.
     */
    private boolean ready;
    /**
     * Whether reading should go on. onInit and nextPage check it, so a stop issued mid-utterance
     * ends the chain.
     */
    private boolean active;
    /**
     * Pitch and rate are applied again before every speak call; 1 is the engine's normal.
     */
    private float pitch = 1f;
    private float rate = 1f;

    public ListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ListenViewListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    /** The panel's play button does not pause, so reading is never paused. */
    public boolean isPaused() {
        return false;
    }

    public boolean isStopped() {
        return !active;
    }

    public void start(PageLayout paint) {
        active = true;
        if (tts == null) {
            tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // If init fails, ready stays false and nothing is spoken, and a later start
                    // with the same engine does not build a new one.
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready) {
                        tts.setLanguage(Locale.CHINESE);
                        tts.setOnUtteranceProgressListener(pageDone);
                        // stop may have come before init finished; speaking only while still
                        // active respects it.
                        if (active) {
                            speakPage();
                        }
                    }
                }
            });
        } else if (ready) {
            speakPage();
        }
    }

    public void stop() {
        if (!active) {
            return;
        }
        // active is cleared before tts.stop, so an onDone that still arrives for the cut-off
        // utterance finds the view inactive in nextPage and does not turn the page.
        active = false;
        if (tts != null) {
            tts.stop();
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Shuts the engine down for good, and a later start builds a new one. Unlike stop, it does not
     * call listener.onStop.
     */
    public void release() {
        active = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    public void setVoice(String voice) {
        // "0" gives pitch 0.8 and "1" gives 1.25; any other value, null included, gives 1.
        pitch = "0".equals(voice) ? 0.8f : "1".equals(voice) ? 1.25f : 1f;
        restart();
    }

    public void setSpeed(String speed) {
        try {
            // Speed step n maps to (n + 1) / 4: step 3 gives 1.0, step 0 gives 0.25 and step 7
            // gives 2.0. A null or non-numeric value falls back to 1.
            rate = (Integer.parseInt(speed) + 1) / 4f;
        } catch (NumberFormatException e) {
            rate = 1f;
        }
        restart();
    }

    /**
     * Settings take effect by speaking the current page again from its start, since QUEUE_FLUSH
     * drops what was being said.
     */
    private void restart() {
        if (active && ready) {
            speakPage();
        }
    }

    /**
     * Needs a set listener and a ready engine. It builds one utterance from the page's valid lines
     * joined with no separator.
     */
    private void speakPage() {
        ChapterPage page = listener.getCurrentPage();
        if (page == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getValidLineCount(); i++) {
            text.append(page.getLine(i).toString());
        }
        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        // QUEUE_FLUSH replaces anything still queued, so only one page is ever pending.
        tts.speak(text.toString(), TextToSpeech.QUEUE_FLUSH, null, PAGE);
    }

    /**
     * Only onDone moves reading on; after an error, reading stops while active stays true.
     */
    private final UtteranceProgressListener pageDone = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nextPage();
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
        }
    };

    private void nextPage() {
        ChapterPage page = listener.getCurrentPage();
        if (!active || page == null) {
            return;
        }
        // Taken before advancing, so a chapter boundary shows up when it is compared afterwards.
        int chapterNum = page.getChapter().getChapterNum();
        // With no next page, the chapter is reported as read to its end and the chain stops here.
        if (listener.getNextPage() == null) {
            listener.onProgress(chapterNum);
            return;
        }
        try {
            // A failed advance is handled the same way as reaching the end.
            listener.advancePage();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(chapterNum);
            return;
        }
        // Redraws without recomposing, then compares chapters; e.g. moving from the last page of
        // chapter 12 to the first of 13 calls onChapterChanged(13).
        listener.refreshPage(false);
        int now = listener.getCurrentPage().getChapter().getChapterNum();
        if (now != chapterNum) {
            listener.onChapterChanged(now);
        }
        speakPage();
    }
}
