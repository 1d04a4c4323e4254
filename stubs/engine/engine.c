/* Stand-in for the game engine (libcocos2dcpp.so): only the JNI entry the launcher calls. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_PlatformSDK_onBancleHeartBeat(JNIEnv *env, jclass cls, jint seed, jint length, jbyteArray buf)
{
    printf("engine heartbeat seed=%d length=%d\n", seed, length);
    fflush(stdout);
}
