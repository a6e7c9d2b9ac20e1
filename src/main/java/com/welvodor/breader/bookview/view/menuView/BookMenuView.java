/*
 * Drives the overlay menu of the book reading screen. It inflates the menu from a ViewStub, routes
 * every button press through one click handler, and fades the top and bottom bars in and out. It
 * also runs a settings panel for brightness, font size, line spacing, page-flip mode, colour
 * themes and night mode, and a listening panel for speech playback. Choices are saved with
 * PrefUtils and passed to a MenuActionListener, which can refuse font and line-space changes by
 * returning false. The animating flag blocks showMenu and hideMenu while a fade is running, and
 * normalMode is false while the listening panel is in use.
 */
package com.welvodor.breader.bookview.view.menuView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.control.BookViewManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * The class is its own click listener: bindViews and ensureMorePopup register this object on every
 * menu button, and onClick picks the action by view id.
 */
@NBSInstrumented
public class BookMenuView implements View.OnClickListener {
    /**
     * Holds the font size value itself, while THEME_MENU_SETTING_FONT_SIZE_INDEX holds its
     * position in ReaderThemeConfig.fontSizes; both are written together on each accepted change.
     */
    private final static String KEY_FONT_SIZE_SCALE = "KEY_FONT_SIZE_SCALE";
    /**
     * Saved as a float taken from ReaderThemeConfig.lineSpaceScales, next to the integer index
     * saved under THEME_MENU_SETTING_LINE_SPACE_INDEX.
     */
    private final static String KEY_LINE_SPACE_SCALE = "KeyLineSpaceScale";
    /**
     * Written only by applyTheme when a theme is clicked, together with THEME_MENU_BACKGROUND,
     * using the colour entries for the chosen theme index.
     */
    private final static String THEME_MENU_FONT_COLOR = "KeyFontColor";
    private final static String THEME_MENU_BACKGROUND = "KeyBgColor";
    /**
     * Other classes read and write this preference under the same "SettingThemeNight" literal.
     */
    private final static String THEME_MENU_NIGHT_THEME = "SettingThemeNight";
    /**
     * Written only for day themes (index 1 to 5), so it still holds the last day theme while night
     * mode (index 0) is active; reads default to 2.
     */
    private final static String THEME_MENU_THEME_INDEX = "KeyThemeIndex";
    /**
     * Reads of this key default to 4, and reads of the line-space key below default to 1, matching
     * the field initial values further down.
     */
    private final static String THEME_MENU_SETTING_FONT_SIZE_INDEX = "KeyFontSizeIndex";
    private final static String THEME_MENU_SETTING_LINE_SPACE_INDEX = "KeyLineSpaceIndex";

    /**
     * Night and day brightness are stored under separate keys; night reads default to 10, day
     * reads default to AppUtils.getDefaultBrightness().
     */
    private final static String SETTING_NIGHT_BRIGHTNESS_VALUE = "SettingNightLightValue";
    private final static String SETTING_LIGHT_BRIGHTNESS_VALUE = "SettingLightValue";

    /**
     * Static, so it is shared by all instances: applyNightWindow stores the window decor view
     * here, clearNightWindow reads it, and release clears it.
     */
    private static View statusDecorView;
    /**
     * 宿主容器
     */
    protected Activity activity;
    /**
     * 根视图
     */
    protected View rootView;
    /**
     * 顶部区域Layout
     */
    private LinearLayout topMenuView;
    /**
     * 底部区域Layout
     */
    private LinearLayout bottomMenuView;
    /**
     * 设置面板Layout
     */
    private LinearLayout settingView;
    /**
     * 听书面板Layout
     */
    private LinearLayout listenView;

    /**
     * Shows the current font size value, refreshed by showMenu and by each accepted font change.
     */
    private TextView fontSizeText;

    private View buyButton;
    private View moreButton;
    /**
     * 是否播放动画
     */
    private boolean animating;
    /**
     * 跳转百分比
     */
    private float jumpPercent;
    /**
     * 当前阅读进度
     */
    private int chapterNum;
    /**
     * elementNum and elementOffset, with chapterNum, are captured by showMenu and handed back
     * through onChapterJump when the rollback button calls refreshProgress.
     */
    private int elementNum;
    private int elementOffset;
    /**
     * Assigned only inside showListenPanel, so selectListenVoice with clicked true and the speed
     * bar listener depend on that panel having been shown first.
     */
    private ImageButton listenPlayButton;
    /**
     * Both the popup content and the PopupWindow are created lazily by ensureMorePopup and then
     * reused.
     */
    private View popupContentView;
    private PopupWindow morePopup;

    /**
     * Indexes into ReaderThemeConfig.fontSizes; showMenu reloads it from preferences each time,
     * and the font buttons keep it within the array bounds.
     */
    private int fontSizeIndex = 4;
    /**
     * Indexes into ReaderThemeConfig.lineSpaceScales (0 large, 1 mid, 2 small); it changes only
     * after the callback accepts a new value.
     */
    private int lineSpaceIndex = 1;
    /**
     * The flip-mode buttons are looked up again on every flip click instead of in bindViews.
     */
    private Button flipPage1Button;
    private Button flipPage2Button;

    /**
     * Copied from the night preference in showMenu and changed by applyTheme; setupLightControls
     * uses it to choose the night or day brightness key.
     */
    private boolean nightMode = false;
    /**
     * Set to false by showListenPanel and back to true by the listening panel's stop button;
     * hideMenu uses it to decide whether the root view stays visible.
     */
    private boolean normalMode = true;
    private MenuActionListener callback;
    private View moreLabelView;
    private View buyView;
    /**
     * A ViewStub removes itself from the layout when inflated, so only one instance can be built
     * per activity layout; the new view is then wired up by bindViews.
     */
    public BookMenuView(Activity activity, MenuActionListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.rootView = ((ViewStub) activity.findViewById(R.id.fy_menu_view)).inflate();
        bindViews();
    }

    /**
     * 设置广告显示状态
     */
    private void clearAdNightMode() {
        // Changes the ad night flag only while the global ad switch is on.
        if (AdConfigManager.isGlobalAdAvailable()) { //如果开启广告总开关
            BookViewManager.setAdNightMode(false);
        }
    }

    /**
     * 字体-
     */
    private void decreaseFontSize() {
        // Decrements first and clamps afterwards. At index 0 the value becomes -1, is reset to 0,
        // and the method returns without calling the callback.
        fontSizeIndex--;
        if (fontSizeIndex < 0) {
            fontSizeIndex = 0;
            return;
        }
        // Passes the new size with the current line-space scale and index. A false result means
        // the reader refused the change, so the index is stepped back and the label and
        // preferences keep the old size.
        if (callback.onLineSpaceChanged(ReaderThemeConfig.fontSizes[fontSizeIndex], ReaderThemeConfig.lineSpaceScales[lineSpaceIndex], lineSpaceIndex)) {
            fontSizeText.setText(String.valueOf(ReaderThemeConfig.fontSizes[fontSizeIndex]));
            // Both the size value and its index are saved, so showMenu can restore the index and
            // other code can read the value directly.
            PrefUtils.putInt(KEY_FONT_SIZE_SCALE, ReaderThemeConfig.fontSizes[fontSizeIndex]);
            PrefUtils.putInt(THEME_MENU_SETTING_FONT_SIZE_INDEX, fontSizeIndex);
        } else {
            // reset
            fontSizeIndex++;
        }
    }

    /**
     * 字体+
     */
    private void increaseFontSize() {
        // Mirror of decreaseFontSize: with N sizes, index N-1 becomes N, is clamped back to N-1,
        // and the method returns with no callback.
        fontSizeIndex++;
        if (fontSizeIndex >= ReaderThemeConfig.fontSizes.length) {
            fontSizeIndex = ReaderThemeConfig.fontSizes.length - 1;
            return;
        }
        // Same accept-or-roll-back contract as decreaseFontSize: on false the index is decremented
        // back.
        if (callback.onLineSpaceChanged(ReaderThemeConfig.fontSizes[fontSizeIndex],
                ReaderThemeConfig.lineSpaceScales[lineSpaceIndex], lineSpaceIndex)) {
            fontSizeText.setText(String.valueOf(ReaderThemeConfig.fontSizes[fontSizeIndex]));
            PrefUtils.putInt(KEY_FONT_SIZE_SCALE,
                    ReaderThemeConfig.fontSizes[fontSizeIndex]);
            PrefUtils.putInt(THEME_MENU_SETTING_FONT_SIZE_INDEX, fontSizeIndex);
        } else {
            // reset
            fontSizeIndex--;
        }
    }

    /**
     * Called each time the settings panel opens. It reloads the brightness slider and the
     * system-brightness checkbox from preferences and installs new listeners for both.
     */
    private void setupLightControls() {
        //亮度控制
        final SeekBar lightSeekBar = (SeekBar) rootView
                .findViewById(R.id.fy_menu_bottom_view_sb_light);
        final CheckBox systemLightCheck = (CheckBox) rootView
                .findViewById(R.id.fy_menu_bottom_view_cb_system_light);

        // Day and night values are both read here, but the slider shows only the one for the
        // current nightMode.
        int lightValue = PrefUtils.getInt(SETTING_LIGHT_BRIGHTNESS_VALUE,
                AppUtils.getDefaultBrightness());
        int nightLightValue = PrefUtils.getInt(SETTING_NIGHT_BRIGHTNESS_VALUE, 10); // 夜间模式默认亮度

        // "KeySystemLight" true means the system brightness is followed; it is also read by
        // applyTheme and the listeners below.
        boolean systemLight = PrefUtils.getBoolean("KeySystemLight", true);
        if (nightMode) {
            //夜间模式，亮度的SeekBar设置
            lightSeekBar.setProgress(nightLightValue);
        } else {
            lightSeekBar.setProgress(lightValue);
        }
        systemLightCheck.setChecked(systemLight);
        // Checking the box hands brightness back to the system; unchecking it applies the stored
        // value for the current mode at once.
        systemLightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean("KeySystemLight", isChecked);
                if (isChecked) {
                    AppUtils.resetBrightness(activity);
                } else {
                    if (nightMode) {
                        //夜间模式，亮度的SeekBar设置
                        int nightbrightness = PrefUtils.getInt(SETTING_NIGHT_BRIGHTNESS_VALUE, 10);
                        AppUtils.setBrightness(activity, nightbrightness);
                    } else {
                        int brightness = PrefUtils.getInt(SETTING_LIGHT_BRIGHTNESS_VALUE, AppUtils.getDefaultBrightness());
                        AppUtils.setBrightness(activity, brightness);
                    }
                }
            }
        });


        // Brightness is applied live while the thumb moves, but it is saved only when the drag
        // ends.
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = lightSeekBar.getProgress();
                if (nightMode) {
                    PrefUtils.putInt(SETTING_NIGHT_BRIGHTNESS_VALUE, value);
                } else {
                    PrefUtils.putInt(SETTING_LIGHT_BRIGHTNESS_VALUE, value);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider switches off system brightness. setChecked(false) fires the
                // checkbox listener above when the box was checked, which applies the stored level
                // before the drag values take over.
                PrefUtils.putBoolean("KeySystemLight", false);
                systemLightCheck.setChecked(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the value from the captured slider rather than from the progress argument.
                int brightness = lightSeekBar.getProgress();
                AppUtils.setBrightness(activity, brightness);

            }
        });
    }

    /**
     * Theme binding runs before any listener is attached. All menu buttons share this as their
     * listener, and the four panels are cached for the show and hide methods.
     */
    private void bindViews() {
        applyMenuTheme(rootView);

        // A tap on the root background, outside the bars, closes the menu through onClick.
        this.rootView.findViewById(R.id.fy_menu_root_view).setOnClickListener(this);
        this.topMenuView = (LinearLayout) this.rootView.findViewById(R.id.ly_menu_top_view);
        this.bottomMenuView = (LinearLayout) this.rootView.findViewById(R.id.fy_menu_bottom_view);
        this.settingView = (LinearLayout) this.rootView.findViewById(R.id.fy_menu_setting_view);
        this.listenView = (LinearLayout) this.rootView.findViewById(R.id.fy_menu_listen_view);

        this.fontSizeText = (TextView) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_tv_font_size);

        this.buyButton = this.rootView.findViewById(R.id.fy_menu_top_view_btn_buy);
        this.buyView = this.rootView.findViewById(R.id.fy_menu_top_view_buy);
        this.buyButton.setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_top_view_btn_detail)
                .setOnClickListener(this);
        this.moreButton = this.rootView.findViewById(R.id.fy_menu_top_view_btn_more);
        this.moreLabelView = this.rootView.findViewById(R.id.fy_menu_top_view_btn_more_tv);
        this.moreButton.setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_top_view_btn_back)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_top_view_btn_listen).setOnClickListener(
                this);

        // The rollback button uses the snapshot taken in showMenu to undo a jump made with the
        // progress bar.
        this.rootView.findViewById(R.id.fy_menu_jump_percent_ib_rollback)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_pre_chapter)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_next_chapter)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_menu).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_menu_tv).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_night)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_setting)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_setting_tv)
                .setOnClickListener(this);
        // The feedback icon only acts while the bottom bar is visible, as checked in onClick.
        this.rootView.findViewById(R.id.iv_book_view_feedback).setOnClickListener(this);

        //设置setting面板里的控件监听
        this.rootView.findViewById(R.id.fy_menu_bottom_view_btn_font_dec)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_btn_font_inc)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_btn_flip1)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_btn_flip2)
                .setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_large).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_mid).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_small).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_theme1).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_theme2).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_theme3).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_theme4).setOnClickListener(this);
        this.rootView.findViewById(R.id.fy_menu_bottom_view_ib_theme5).setOnClickListener(this);
    }

    /**
     * Puts the slider and label back to the stored jumpPercent and asks the callback to return to
     * the chapter, element and offset captured at the last showMenu.
     */
    private void refreshProgress() {
        SeekBar jumpSeekBar = (SeekBar) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_sb_jump);
        jumpSeekBar.setProgress((int) (this.jumpPercent * 100));

        TextView percentText = (TextView) this.rootView.findViewById(R.id.fy_menu_jump_percent_tv);
        // The "0.00" pattern always gives two decimals, so 12.5 is shown as "12.50%".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        percentText.setText(decimalFormat.format(this.jumpPercent) + "%");

        this.callback.onChapterJump(chapterNum, elementNum, elementOffset);
    }

    /**
     * Lets the screen sleep again and calls onNoop. It then fades both bars out and shows the
     * settings panel at once, so the panel appears while the bars are still fading.
     */
    private void showSettingPanel() {
        AppUtils.setKeepScreenOn(this.activity, false);
        this.callback.onNoop();

        Animation anim = AnimationUtils.loadAnimation(this.activity,
                R.anim.bk_anim_alpha_exit);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // The bars are hidden only when the fade ends, so they stay drawn for the whole
                // exit animation.
                BookMenuView.this.topMenuView.setVisibility(View.INVISIBLE);
                BookMenuView.this.bottomMenuView.setVisibility(View.INVISIBLE);

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.topMenuView.startAnimation(anim);
        this.bottomMenuView.startAnimation(anim);

        this.settingView.setVisibility(View.VISIBLE);

        // The panel is themed and its brightness controls reloaded every time it opens, so it
        // reflects any mode change made since it was last shown.
        BookViewThemeManager.applyBottomMenuTheme(rootView);
        setupLightControls();
    }

    /**
     * Creates the popup on first use, or refreshes its theme, before dropping it under the "more"
     * label with no offset.
     */
    private void showMoreMenu() {
        ensureMorePopup();

        this.morePopup.showAsDropDown(this.moreLabelView, 0, 0);
    }

    /**
     * One dispatcher for every registered id. The instrumentation enter and exit calls bracket
     * each branch, so any early return added here would skip the exit call.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int vID = view.getId();
        if (vID == R.id.fy_menu_root_view) {
            hideMenu();
        } else if (vID == R.id.fy_menu_top_view_btn_detail) {
            // The details, back, buy and listen buttons act only while the top bar reports
            // VISIBLE.
            if (this.topMenuView.getVisibility() == View.VISIBLE) {
                this.callback.onBookDetails();
            }
        } else if (vID == R.id.fy_menu_top_view_btn_more) {
            showMoreMenu();
        } else if (vID == R.id.fy_menu_top_view_btn_back) {
            if (this.topMenuView.getVisibility() == View.VISIBLE) {
                this.callback.onExit();
            }
        }  else if (vID == R.id.fy_menu_top_view_btn_buy) {
            if (this.topMenuView.getVisibility() == View.VISIBLE) {
                this.callback.onBatchBuy();
            }
        } else if (vID == R.id.fy_menu_top_view_btn_listen) {
            if (this.topMenuView.getVisibility() == View.VISIBLE) {
                showListenPanel(false, false);
            }
        } else if (vID == R.id.fy_menu_top_view_btn_comment) {
            // The comment and reward buttons exist only inside the popup made by ensureMorePopup,
            // so morePopup is already set when they fire; the popup is closed after the callback.
            this.callback.onComment();
            this.morePopup.dismiss();
        } else if (vID == R.id.fy_menu_top_view_btn_shang) {
            this.callback.onReward();
            this.morePopup.dismiss();
        } else if (vID == R.id.fy_menu_jump_percent_ib_rollback) {
            // Rollback goes back to the position the menu was opened at.
            refreshProgress();
        } else if (vID == R.id.fy_menu_bottom_view_ib_pre_chapter) {
            this.callback.onPrevChapter();
        } else if (vID == R.id.fy_menu_bottom_view_ib_next_chapter) {
            this.callback.onNextChapter();
        } else if (vID == R.id.fy_menu_bottom_view_ib_menu|| vID == R.id.fy_menu_bottom_view_ib_menu_tv) {
            this.callback.onCatalog();
        } else if (vID == R.id.fy_menu_bottom_view_ib_night) {
            // The night button is passed in so toggleNightMode can swap its icon.
            ImageButton nightButton = (ImageButton) view;
            toggleNightMode(nightButton);
        } else if (vID == R.id.fy_menu_bottom_view_ib_setting || vID == R.id.fy_menu_bottom_view_ib_setting_tv) {
            showSettingPanel();
        } else if (vID == R.id.fy_menu_bottom_view_btn_font_dec) {
            decreaseFontSize();
        } else if (vID == R.id.fy_menu_bottom_view_btn_font_inc) {
            increaseFontSize();
        } else if (vID == R.id.fy_menu_bottom_view_btn_flip1) {
            // Flip mode 0 is saved before onReload(0) so the reload sees the new mode. The chosen
            // button then gets the highlight background and the other the normal selector, with
            // night resources when the night preference is set.
            PrefUtils.putInt("KeyFlipPageMode", 0);
            this.callback.onReload(0);
            flipPage1Button = (Button) rootView.findViewById(R.id.fy_menu_bottom_view_btn_flip1);
            flipPage2Button = (Button) rootView.findViewById(R.id.fy_menu_bottom_view_btn_flip2);

            if(PrefUtils.getBoolean(THEME_MENU_NIGHT_THEME, false)){
                flipPage1Button.setTextColor(CommonManager.application.getResources().getColor(R.color.main_theme_color_night));
                flipPage2Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                flipPage1Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                flipPage2Button.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
            } else {
                flipPage1Button.setTextColor(0xFFF34934);
                flipPage1Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
                flipPage2Button.setTextColor(0xFF666666);
                flipPage2Button.setBackgroundResource(R.drawable.setting_btn_bg_selector);
            }

        } else if (vID == R.id.fy_menu_bottom_view_btn_flip2) {
            // Mirror of flip mode 1: the same saving and reload order, with the highlight moved to
            // the second button.
            PrefUtils.putInt("KeyFlipPageMode", 1);
            this.callback
                    .onReload(1);
            flipPage1Button = (Button) rootView.findViewById(R.id.fy_menu_bottom_view_btn_flip1);
            flipPage2Button = (Button) rootView.findViewById(R.id.fy_menu_bottom_view_btn_flip2);

            if(PrefUtils.getBoolean(THEME_MENU_NIGHT_THEME, false)){
                flipPage2Button.setTextColor(CommonManager.application.getResources().getColor(R.color.main_theme_color_night));
                flipPage1Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                flipPage2Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                flipPage1Button.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
            } else {
                flipPage1Button.setTextColor(0xFF666666);
                flipPage1Button.setBackgroundResource(R.drawable.setting_btn_bg_selector);
                flipPage2Button.setTextColor(0xFFF34934);
                flipPage2Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
            }
        } else if (vID == R.id.fy_menu_bottom_view_ib_large) {
            // The large, mid and small buttons map to line-space indices 0, 1 and 2; passing
            // clicked true lets the callback accept or refuse the change.
            setLineSpace(0, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_mid) {
            setLineSpace(1, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_small) {
            setLineSpace(2, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_theme1) {
            // Theme buttons 1 to 5 map to theme indices 1 to 5, since index 0 is night mode. Any
            // day theme first turns the ad night flag off.
            clearAdNightMode();
            applyTheme(1, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_theme2) {
            clearAdNightMode();
            applyTheme(2, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_theme3) {
            clearAdNightMode();
            applyTheme(3, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_theme4) {
            clearAdNightMode();
            applyTheme(4, true);
        } else if (vID == R.id.fy_menu_bottom_view_ib_theme5) {
            clearAdNightMode();
            applyTheme(5, true);
        } else if (vID == R.id.iv_book_view_feedback) {
            // The only branch that checks callback for null; it also needs the bottom bar to be
            // visible.
            if (callback != null && bottomMenuView.getVisibility() == View.VISIBLE) {
                callback.onFeedback();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The theme is refreshed on an existing popup each time, but the PopupWindow itself is built
     * only once.
     */
    private void ensureMorePopup() {
        if (this.popupContentView != null) {
            BookViewThemeManager.updateTopMoreLayout(this.popupContentView);
        }

        if (this.morePopup != null) {
            return;
        }

        this.popupContentView = this.activity.getLayoutInflater().inflate(
                R.layout.book_view_popup_window, null);
        BookViewThemeManager.updateTopMoreLayout(this.popupContentView);

        // The popup is focusable and accepts outside touches so that tapping elsewhere closes it;
        // a transparent background is set so no frame is drawn around the content.
        this.morePopup = new PopupWindow(this.popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.morePopup.setTouchable(true);
        this.morePopup.setOutsideTouchable(true);
        this.morePopup.setFocusable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The popup buttons share the menu's onClick, where the comment and reward branches also
        // close the popup.
        this.popupContentView.findViewById(R.id.fy_menu_top_view_btn_comment).setOnClickListener(
                this);
        this.popupContentView.findViewById(R.id.fy_menu_top_view_btn_shang).setOnClickListener(
                this);
    }

    /**
     * Tracks the root view, which stays VISIBLE in listening mode even when both bars are hidden.
     */
    public boolean isMenuShowing() {
        return this.rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the activity and the static decor view; calling other methods afterwards would pass a
     * null activity to AppUtils and the window code.
     */
    public void release() {
        activity = null;
        statusDecorView = null;
    }

    /**
     * Voice ids 0, 1 and 3 select the voice0, voice1 and voice buttons; any other id leaves all
     * three in their reset style. With clicked false only the look changes, which is how the saved
     * choice is restored.
     */
    private void selectListenVoice(int id, boolean clicked) {
        Button btnVoice0 = (Button) rootView.findViewById(R.id.fy_menu_listen_view_btn_voice0);
        Button btnVoice1 = (Button) rootView.findViewById(R.id.fy_menu_listen_view_btn_voice1);
        Button btnVoice2 = (Button) rootView.findViewById(R.id.fy_menu_listen_view_btn_voice);

        BookViewThemeManager.resetButtonStyles(btnVoice0, btnVoice1, btnVoice2);

        switch (id) {
            case 0:
                BookViewThemeManager.setSelectedVoiceButton(0, btnVoice0, btnVoice1, btnVoice2);
                break;
            case 1:
                BookViewThemeManager.setSelectedVoiceButton(1, btnVoice0, btnVoice1, btnVoice2);
                break;
            case 3:
                BookViewThemeManager.setSelectedVoiceButton(3, btnVoice0, btnVoice1, btnVoice2);
                break;
            default:
                break;
        }

        // A real click tells the callback the id as a string, saves it, and shows the pause icon.
        if (clicked) {
            this.callback.onListenVoice("" + id);
            PrefUtils.putInt("ListenVoiceValue", id);
            this.listenPlayButton.setImageResource(R.mipmap.bk_icon_pause);
        }
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    /**
     * The theme manager gets the activity before binding the root view's theme.
     */
    private void applyMenuTheme(View rootView) {
        BookViewThemeManager.setActivity(activity);
        BookViewThemeManager.initMenuThemeBinding(rootView);
    }

    /**
     * Stores the value, moves the slider to progress * 100, and installs a listener that sends a
     * jump only when the drag ends. For example, thumb 37 becomes 0.37 passed to onProgressJump.
     */
    private void setJumpProgress(float progress) {
        jumpPercent = progress;

        final SeekBar jumpSeekBar = (SeekBar) this.rootView.findViewById(R.id.fy_menu_bottom_view_sb_jump);
        final TextView percentText = (TextView) this.rootView.findViewById(R.id.fy_menu_jump_percent_tv);

        jumpSeekBar.setProgress((int) (progress * 100));

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        percentText.setText(decimalFormat.format(progress) + "%");

        jumpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float percent = jumpSeekBar.getProgress() / 100.0f;
                BookMenuView.this.callback.onProgressJump(percent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // The label follows the thumb during a drag using the same two-decimal format, but
                // nothing is sent until release.
                percentText.setText(decimalFormat.format(jumpSeekBar.getProgress()/100.0f) + "%");
            }
        });
    }


    /**
     * 显示菜单
     *
     * @param curBookInfo
     * @param isListening
     * @param isPaused
     */
    public void showMenu(BookInfo curBookInfo, boolean isListening, boolean isPaused) {
        // Ignored while a fade is running, so a second tap cannot restart the animation half way.
        if (this.animating) {
            return;
        }

        // While speech is playing, the listening panel is shown at once instead of the normal
        // bars, and curBookInfo is not read.
        if (isListening) {
            showListenPanel(isPaused, true);
            return;
        }

        // Snapshot of the reading position for the rollback button.
        this.chapterNum = curBookInfo.getChapterNum();
        this.elementNum = curBookInfo.getElementNum();
        this.elementOffset = curBookInfo.getElementOffset();

        // The screen is kept awake while the menu is open; the hide paths turn this off again.
        AppUtils.setKeepScreenOn(this.activity, true);

        this.rootView.setVisibility(View.VISIBLE);

        // Sets a vendor-specific dark status bar icon flag on the window attributes by reflection.
        // Where the fields are missing, the exception is printed and ignored.
        try {
            Window window = this.activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(params);
                meizuFlags.setInt(params, value | bit);
                window.setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calls a vendor-specific setExtraFlags(0, flag) on the window class by reflection. Any
        // lookup or call failure is printed and ignored.
        try {
            Class windowClass = this.activity.getWindow().getClass();
            Class clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(clazz);
            Method setExtraFlags = windowClass.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(this.activity.getWindow(), 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From API 23 the status bar is made white with the light-status-bar flag so its icons
        // turn dark. setSystemUiVisibility replaces the whole flag set, which also clears the
        // low-profile flag set by applyNightWindow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.activity.getResources().getColor(
                    android.R.color.white));
            //设置状态栏模式为浅色模式
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The bars become visible when the enter animation starts, and animating stays true until
        // it ends.
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.bk_anim_alpha_enter);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                BookMenuView.this.animating = true;
                BookMenuView.this.topMenuView.setVisibility(View.VISIBLE);
                BookMenuView.this.bottomMenuView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                BookMenuView.this.animating = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.topMenuView.startAnimation(anim);
        this.bottomMenuView.startAnimation(anim);

        // Chapter 1 or lower gives 0, a chapter past a known total gives 100, and otherwise the
        // value is 100 * current / total in float. For example, chapter 5 of 20 gives 25. A total
        // of 0 with chapter above 1 leaves 0.
        float jumpPercent = 0f;
        float curChapter = curBookInfo.getChapterNum();
        float totalChapter = curBookInfo.getChapterTotalNum();
        if (curChapter <= 1) {
            jumpPercent = 0f;
        } else if (curChapter > totalChapter && totalChapter > 0) {
            jumpPercent = 100f;
        } else if (curChapter > 0 && totalChapter > 0) {
            jumpPercent = 100 * (curChapter / totalChapter);
        }
        setJumpProgress(jumpPercent);


        // Line spacing is reloaded and applied with clicked false, so only the icons update and no
        // callback is made.
        this.lineSpaceIndex = PrefUtils
                .getInt(THEME_MENU_SETTING_LINE_SPACE_INDEX, 1);
        setLineSpace(lineSpaceIndex, false); // 更新设置面板里的行间距设置

        // The saved index is used directly as an array position for the label.
        this.fontSizeIndex = PrefUtils
                .getInt(THEME_MENU_SETTING_FONT_SIZE_INDEX, 4);
        this.fontSizeText.setText(String.valueOf(ReaderThemeConfig.fontSizes[this.fontSizeIndex])); // 更新设置面板里的字体大小设置

        // Night mode is read from preferences. Night uses theme 0 without a click, so no day
        // thumbnail is highlighted; day restores the saved theme, with 2 as the default.
        this.nightMode = PrefUtils.getBoolean(THEME_MENU_NIGHT_THEME, false);
        ImageButton nightButton = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_night);
        if (this.nightMode) {
            nightButton.setImageResource(R.mipmap.bk_arraw_light);
            applyTheme(0, false);
            BookViewThemeManager.applyNightTheme();
        } else {
            nightButton.setImageResource(R.mipmap.bk_arraw_night);
            int themeIndex = PrefUtils
                    .getInt(THEME_MENU_THEME_INDEX, 2);
            applyTheme(themeIndex, false);
            BookViewThemeManager.applyDayTheme();
        }

        // 设置翻页方式
        BookViewThemeManager.applyFlipPageTheme(rootView);

        // Free books hide both the buy button and its container.
        setBuyVisible(curBookInfo.isFree());
    }

    /**
     * Clears all five theme thumbnails, then highlights the one for themeIndex; index 0 or any
     * other value highlights none. With isClick false only the thumbnails change. A click also
     * saves colours, brightness and the night flag, then notifies the callback.
     */
    private void applyTheme(int themeIndex, boolean isClick) {
        ImageButton theme1Button = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_theme1);
        ImageButton theme2Button = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_theme2);
        ImageButton theme3Button = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_theme3);
        ImageButton theme4Button = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_theme4);
        ImageButton theme5Button = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_theme5);

        theme1Button.setBackgroundResource(R.mipmap.bk_theme1);
        theme2Button.setBackgroundResource(R.mipmap.bk_theme2);
        theme3Button.setBackgroundResource(R.mipmap.bk_theme3);
        theme4Button.setBackgroundResource(R.mipmap.bk_theme4);
        theme5Button.setBackgroundResource(R.mipmap.bk_theme5);

        switch (themeIndex) {
            case 1:
                (((BKBookViewActivity) activity)).setLikeIconTheme(false);
                theme1Button.setBackgroundResource(R.mipmap.bk_theme1h);
                break;
            case 2:
                (((BKBookViewActivity) activity)).setLikeIconTheme(false);
                theme2Button.setBackgroundResource(R.mipmap.bk_theme2h);
                break;
            case 3:
                (((BKBookViewActivity) activity)).setLikeIconTheme(false);
                theme3Button.setBackgroundResource(R.mipmap.bk_theme3h);
                break;
            case 4:
                (((BKBookViewActivity) activity)).setLikeIconTheme(false);
                theme4Button.setBackgroundResource(R.mipmap.bk_theme4h);
                break;
            case 5:
                (((BKBookViewActivity) activity)).setLikeIconTheme(false);
                theme5Button.setBackgroundResource(R.mipmap.bk_theme5h);
                break;
            default:
                break;
        }

        if (isClick) {
            // Indexed by themeIndex, so the ReaderThemeConfig colour and background arrays need an
            // entry for 0 as well as 1 to 5.
            int fontColor = ReaderThemeConfig.fontColors[themeIndex]; // 字体颜色
            int backgroundColor = ReaderThemeConfig.backgroundColors[themeIndex]; // 背景颜色
            PrefUtils.putInt(THEME_MENU_FONT_COLOR, fontColor);
            PrefUtils.putInt(THEME_MENU_BACKGROUND, backgroundColor);

            boolean systemLight = PrefUtils.getBoolean("KeySystemLight", true);
            // 夜间模式是0，所以不等于0就是日间模式
            if (themeIndex != 0) { //日间模式的切换
                // Only day themes are saved as the theme index, which lets toggleNightMode return
                // to the last day theme.
                PrefUtils.putInt(THEME_MENU_THEME_INDEX, themeIndex);
                //日间模式亮度SeekBar设置
                int brightness = PrefUtils.getInt(SETTING_LIGHT_BRIGHTNESS_VALUE,
                        AppUtils.getDefaultBrightness());
                // With system brightness on, the stored level is ignored and the system level is
                // restored.
                if (systemLight) {
                    AppUtils.resetBrightness(activity);
                } else {
                    AppUtils.setBrightness(activity, brightness);
                }
                nightMode = false;
                // nightMode and the preference are set before the theme manager and the callback
                // run below, and toggleNightMode relies on this.
                PrefUtils.putBoolean(THEME_MENU_NIGHT_THEME, false);
            } else { //夜间模式的切换
                //夜间模式亮度SeekBar设置
                int nightBrightness = PrefUtils.getInt(SETTING_NIGHT_BRIGHTNESS_VALUE, 10);
                if (systemLight) {
                    AppUtils.resetBrightness(activity);
                } else {
                    AppUtils.setBrightness(activity, nightBrightness);
                }
                nightMode = true;
                PrefUtils.putBoolean(THEME_MENU_NIGHT_THEME, true);
            }


            // True only for theme 1 and passed on to onThemeChanged.
            boolean isFirstTheme = themeIndex == 1;

            // Redraws the line-space icons, which choose day or night drawables through
            // BookViewThemeManager.isNightMode().
            setLineSpace(lineSpaceIndex, false);

            // Runs for every index including 0; toggleNightMode calls applyNightTheme after this
            // when it enters night mode, so that order has to be kept.
            BookViewThemeManager.applyDayTheme();
            BookViewThemeManager.applyBottomMenuTheme(rootView);
            BookViewThemeManager.applyFlipPageTheme(rootView);

            // Hands the chosen font colour, background colour and background resource to the
            // reader along with the index.
            this.callback.onThemeChanged(isFirstTheme, ReaderThemeConfig.fontColors[themeIndex],
                    ReaderThemeConfig.backgroundColors[themeIndex],
                    ReaderThemeConfig.themeBackgrounds[themeIndex], themeIndex);
        }

    }

    /**
     * Acts only when the night preference is true. It keeps the decor view in the static field for
     * clearNightWindow, then dims the system bars and sets a dark navigation bar from API 21.
     * Exceptions are printed and ignored.
     */
    @SuppressLint("ResourceAsColor")
    public static void applyNightWindow(Activity activity) {
        // 是否是夜间模式
        try {
            if (PrefUtils
                    .getBoolean(THEME_MENU_NIGHT_THEME, false)) {
                statusDecorView = activity.getWindow().getDecorView();
                //判断版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusDecorView != null) {
                    statusDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    activity.getWindow().setNavigationBarColor(0xFF0B0B0C);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buy button and its container are always switched together.
     */
    public void setBuyVisible(boolean isFree) {
        buyButton.setVisibility(isFree ? View.GONE : View.VISIBLE);
        buyView.setVisibility(isFree ? View.GONE : View.VISIBLE);
    }

    /**
     * Ignored while a fade is running. The settings panel is hidden at once; in listening mode
     * each call flips the listening panel between visible and invisible, and otherwise it is
     * hidden.
     */
    public void hideMenu() {
        if (this.animating) {
            return;
        }

        AppUtils.setKeepScreenOn(this.activity, false);

        this.settingView.setVisibility(View.INVISIBLE);

        if (!normalMode) {
            if (listenView.getVisibility() == View.VISIBLE) {
                listenView.setVisibility(View.INVISIBLE);
            } else {
                listenView.setVisibility(View.VISIBLE);
            }
        } else {
            listenView.setVisibility(View.INVISIBLE);
        }

        Animation anim = AnimationUtils.loadAnimation(this.activity,
                R.anim.bk_anim_alpha_exit);
        // The root view is hidden only when the exit fade ends, so the bars stay drawn while they
        // fade.
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                BookMenuView.this.animating = true;
            }

            public void onAnimationEnd(Animation animation) {
                BookMenuView.this.topMenuView.setVisibility(View.INVISIBLE);
                BookMenuView.this.bottomMenuView.setVisibility(View.INVISIBLE);
                BookMenuView.this.rootView.setVisibility(View.INVISIBLE);
                BookMenuView.this.animating = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        // If a bar is already hidden, for example after the settings panel, there is nothing to
        // fade. The root is hidden at once in normal mode but stays visible in listening mode so
        // the listening panel can still be reached.
        if (this.topMenuView.getVisibility() == View.VISIBLE) {
            this.topMenuView.startAnimation(anim);
        } else {
            if (normalMode) {
                this.rootView.setVisibility(View.INVISIBLE);
            }
        }

        if (this.bottomMenuView.getVisibility() == View.VISIBLE) {
            this.bottomMenuView.startAnimation(anim);
        } else {
            if (normalMode) {
                this.rootView.setVisibility(View.INVISIBLE);
            }
        }
         // The night window styling is applied again 300 ms later, because showMenu switched the
         // status bar to its light style.
         settingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BookMenuView.applyNightWindow(activity);
            }
        },300);
    }

    /**
     * Updates only the slider and label: it neither changes jumpPercent nor calls the callback.
     */
    public void updateJumpPercent(float progress) {
        SeekBar jumpSeekBar = (SeekBar) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_sb_jump);
        // chapter progress
        TextView percentText = (TextView) this.rootView.findViewById(R.id.fy_menu_jump_percent_tv);
        jumpSeekBar.setProgress((int) (progress * 100));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        percentText.setText(decimalFormat.format(progress) + "%");
    }

    /**
     * Uses the saved night preference rather than the nightMode field. Leaving night, it reapplies
     * the saved day theme; entering night, it applies theme 0. In both cases the ad flag, theme
     * manager, like icon, flip buttons, line-space icons and window styling follow.
     */
    private void toggleNightMode(ImageButton nightButton) {
        if (PrefUtils.getBoolean(THEME_MENU_NIGHT_THEME, false)) {
            nightButton.setImageResource(R.mipmap.bk_arraw_night);
            if (AdConfigManager.isGlobalAdAvailable()) { //如果开启广告总开关
                BookViewManager.setAdNightMode(false);
            }
            int themeIndex = PrefUtils
                    .getInt(THEME_MENU_THEME_INDEX, 2);
            // applyTheme saves the night flag as false first, so clearNightWindow below sees day
            // mode and clears the low-profile flag.
            applyTheme(themeIndex, true);

            BookViewThemeManager.applyDayTheme();
            (((BKBookViewActivity) activity)).setLikeIconTheme(false);
            BookViewThemeManager.applyFlipPageTheme(rootView);

            setLineSpace(lineSpaceIndex, false);

            clearNightWindow(activity);

        } else {
            nightButton.setImageResource(R.mipmap.bk_arraw_light);
            if (AdConfigManager.isGlobalAdAvailable()) { //如果开启广告总开关
                BookViewManager.setAdNightMode(true);
            }
            // applyTheme(0, true) saves the night flag as true first, so the later
            // applyNightWindow call passes its check.
            applyTheme(0, true);

            BookViewThemeManager.applyNightTheme();
            (((BKBookViewActivity) activity)).setLikeIconTheme(true);
            BookViewThemeManager.applyFlipPageTheme(rootView);

            setLineSpace(lineSpaceIndex, false);

            applyNightWindow(activity);
        }
    }

    /**
     * 展示听书面板
     *
     * @param isPause 是否处于暂停状态
     */
    private void showListenPanel(boolean isPause, boolean immediately) {
        // The callback is told first, and normalMode is cleared so hideMenu keeps the root view
        // for this panel.
        this.callback.onStartListen();
        normalMode = false;
        AppUtils.setKeepScreenOn(this.activity, false);
        // The immediate path, used by showMenu during playback, shows the root with no fade. The
        // other path fades the bars out, and at the end the top bar becomes GONE and the bottom
        // bar INVISIBLE. The listening panel is made visible on both paths.
        if (immediately) {
            settingView.setVisibility(View.INVISIBLE);
            listenView.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this.activity,
                    R.anim.bk_anim_alpha_exit);
            anim.setFillAfter(false);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topMenuView.setVisibility(View.GONE);
                    bottomMenuView.setVisibility(View.INVISIBLE);
                }
            });

            this.topMenuView.startAnimation(anim);
            this.bottomMenuView.startAnimation(anim);

        }

        listenView.setVisibility(View.VISIBLE);

        final SeekBar speedBar = (SeekBar) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_sb_listen);
        // Speed is saved as a small integer and shown as ten times that value. On release the
        // progress is divided by 10 with integer division, so 37 becomes 3.
        int speed = PrefUtils.getInt("ListenSpeedValue", 3);
        speedBar.setProgress(speed * 10);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = speedBar.getProgress() / 10;
                BookMenuView.this.callback.onListenSpeed("" + value);
                PrefUtils.putInt("ListenSpeedValue", value);
                // Changing the speed sets the pause icon, matching what a voice change does.
                listenPlayButton.setImageResource(R.mipmap.bk_icon_pause);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Voice listeners are installed again each time the panel opens; each one selects its
        // fixed id with clicked true.
        rootView.findViewById(R.id.fy_menu_listen_view_btn_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectListenVoice(3, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.fy_menu_listen_view_btn_voice0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectListenVoice(0, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.fy_menu_listen_view_btn_voice1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectListenVoice(1, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The saved voice, default 3, is restored with clicked false, so no callback is sent.
        int voiceId = PrefUtils.getInt("ListenVoiceValue", 3);
        selectListenVoice(voiceId, false);

        this.listenPlayButton = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_listen_view_ib_play);
        // The play button only swaps its icon, based on isListenStopped(): the play icon when
        // speech is not stopped and the pause icon when it is.
        listenPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (!BookMenuView.this.callback.isListenStopped()) {
                    listenPlayButton.setImageResource(R.mipmap.bk_icon_play);
                } else {
                    listenPlayButton.setImageResource(R.mipmap.bk_icon_pause);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The first icon follows the isPause flag from the caller.
        if (isPause) {
            this.listenPlayButton.setImageResource(R.mipmap.bk_icon_play);
        } else {
            this.listenPlayButton.setImageResource(R.mipmap.bk_icon_pause);
        }

        this.rootView.findViewById(R.id.fy_menu_listen_view_ib_stop).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Stopping sets normalMode back to true before hideMenu, so hideMenu hides
                        // the listening panel and the root view.
                        BookMenuView.this.callback.onStopListen();
                        normalMode = true;
                        hideMenu();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
    }

    /**
     * A click on the index already chosen does nothing; other calls restyle the three buttons. On
     * a refused click it calls itself with the old index and clicked false to put the old
     * highlight back. For example, current 1 with a refused click on 0 re-highlights mid, and
     * since the second call passes false it ends there.
     */
    private void setLineSpace(int scaleIndex, boolean clicked) {
        if (lineSpaceIndex == scaleIndex) {
            if (clicked) {
                return;
            }
        }

        ImageButton large = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_large);
        ImageButton mid = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_mid);
        ImageButton small = (ImageButton) this.rootView
                .findViewById(R.id.fy_menu_bottom_view_ib_small);

        large.setSelected(false);
        mid.setSelected(false);
        small.setSelected(false);

        switch (scaleIndex) {
            case 0:
                // Each selected button takes its day or night selector drawable from the theme
                // manager's night state at the time of the call.
                if (BookViewThemeManager.isNightMode()) {
                    large.setImageResource(R.drawable.setting_line_large_selector_night);
                } else {
                    large.setImageResource(R.drawable.setting_line_large_selector);
                }
                large.setSelected(true);
                break;
            case 1:
                if (BookViewThemeManager.isNightMode()) {
                    mid.setImageResource(R.drawable.setting_line_middle_selector_night);
                } else {
                    mid.setImageResource(R.drawable.setting_line_middle_selector);
                }
                mid.setSelected(true);
                break;
            case 2:
                if (BookViewThemeManager.isNightMode()) {
                    small.setImageResource(R.drawable.setting_line_small_selector_night);
                } else {
                    small.setImageResource(R.drawable.setting_line_small_selector);
                }
                small.setSelected(true);
                break;
            default:
                break;
        }
        if (clicked) {
            // The callback gets the current font size with the new scale; lineSpaceIndex changes
            // only if it returns true.
            boolean success = this.callback.onLineSpaceChanged(
                    ReaderThemeConfig.fontSizes[this.fontSizeIndex],
                    ReaderThemeConfig.lineSpaceScales[scaleIndex], scaleIndex);
            if (success) {
                lineSpaceIndex = scaleIndex;
                PrefUtils.putFloat(KEY_LINE_SPACE_SCALE,
                        ReaderThemeConfig.lineSpaceScales[scaleIndex]);
                PrefUtils.putInt(THEME_MENU_SETTING_LINE_SPACE_INDEX, scaleIndex);
            } else {
                setLineSpace(lineSpaceIndex, false);
            }
        }

    }

    /**
     * Acts only when the night preference is false and applyNightWindow has stored a decor view.
     * It then resets the system UI flags to visible, undoing the low-profile flag; exceptions are
     * printed and ignored.
     */
    public static void clearNightWindow(Activity activity) {
        try {
            // 是否是夜间模式
            if (!PrefUtils.getBoolean(THEME_MENU_NIGHT_THEME, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (statusDecorView != null) {
                        statusDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
