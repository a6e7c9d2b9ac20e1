// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: the reward video screen type; nothing starts it.
package com.baidu.mobads.production.rewardvideo;

import android.app.Activity;

public class MobRewardVideoActivity extends Activity {
}
