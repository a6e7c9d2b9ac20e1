// Stand-in for the Pangle (CSJ) ad SDK (an ad service), which is not available here: the SDK's reward-video page (never started by the stand-in).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}
