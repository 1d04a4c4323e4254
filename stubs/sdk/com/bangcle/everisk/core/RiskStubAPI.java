// Stand-in for the Bangcle anti-cheat SDK. Its licence server is not reachable here and always refuses,
// so initBangcleEverisk answers false and no detection ever runs.
package com.bangcle.everisk.core;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class RiskStubAPI {
    public static final Map<Type, CallBack> services = new EnumMap<Type, CallBack>(Type.class);
    public static long guid = 0;

    public static void registerService(CallBack callBack, Type type) {
        services.put(type, callBack);
    }

    public static void bangcleSetGuid(long id) {
        guid = id;
    }

    public static boolean initBangcleEverisk(Context context, String licenseKey) {
        return false;
    }
}
