// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: the SDK's reward-video page (never started by the stand-in).
package com.baidu.mobads.production.rewardvideo;

import android.app.Activity;

public class MobRewardVideoActivity extends Activity {
}
