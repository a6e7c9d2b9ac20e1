// Stand-in for the Pangle (ByteDance CSJ) ad SDK (ad network), which is not available here: the reward video screen type; nothing starts it.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}
