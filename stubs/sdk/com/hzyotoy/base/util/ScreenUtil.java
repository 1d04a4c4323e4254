// Stand-in for the engine SDK's screen helper: the real pixel size of the (landscape) screen and dp conversion.
package com.hzyotoy.base.util;

import android.content.Context;

public class ScreenUtil {
    public static int sRealPixelWidth = 0;
    public static int sRealPixelHeight = 0;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
