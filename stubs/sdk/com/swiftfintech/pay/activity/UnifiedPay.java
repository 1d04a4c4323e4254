// Stand-in for the SwiftPass payment SDK (not rebuilt): hands the mini-program tag back as a broadcast; pays nothing.
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;

public class UnifiedPay {
    public static final String ACTION_TAG = "com.swiftfintech.pay.MINI_PROGRAM_TAG";

    public static void sendTag(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_TAG));
    }
}
