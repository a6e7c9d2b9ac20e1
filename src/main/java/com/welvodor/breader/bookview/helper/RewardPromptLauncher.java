/*
 * Builds a market view intent for this app's own package and starts it for a result.
 */
package com.welvodor.breader.bookview.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks a reader who has read many chapters to rate the app: opens its page in the app market, if
 * the device has one.
 */
public class RewardPromptLauncher {

    public void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Starting only when some activity resolves the intent avoids an ActivityNotFoundException
        // on devices without a market app; the result comes back to the activity under
        // requestCode.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
