// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: the SDK's landing-page screen type; the theme setting is kept nowhere.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {
    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
