// Stand-in for the Bangcle anti-cheat SDK: the risk callback.
package com.bangcle.everisk.core;

public interface CallBack {
    void onResult(Type type, Object arg);
}
