// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: the SDK's landing page, of which the app only sets the bar theme.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {
    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    private static ActionBarColorTheme theme;

    public static void setActionBarColorTheme(ActionBarColorTheme colorTheme) {
        theme = colorTheme;
    }
}
