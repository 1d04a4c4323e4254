/*
 * Declares one native entry point that passes a seed, a length and a byte buffer to native code.
 */
package com.zalvidor.shentu;

/**
 * 游戏引擎 (libcocos2dcpp.so) 提供的接口
 */
public class PlatformSDK {
    public static native void onBancleHeartBeat(int seed, int length, byte[] buf);
}
