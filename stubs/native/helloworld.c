/*
 * Stand-in for the game engine's native library libhelloworld (cocos2d-x and the game's C++ code),
 * which is not rebuilt here. It serves the natives that the Java side calls and does no game work:
 * each call is printed through android.util.Log under the tag "helloworld".
 */
#include <jni.h>

static void printCall(JNIEnv *env, const char *name) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "helloworld"),
                                (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_com_obdero_platform_Platform_nativeExit(JNIEnv *env, jclass c) {
    printCall(env, "nativeExit");
}

JNIEXPORT void JNICALL Java_com_obdero_platform_Platform_nativePauseMusic(JNIEnv *env, jclass c) {
    printCall(env, "nativePauseMusic");
}

JNIEXPORT void JNICALL Java_com_obdero_platform_Platform_nativeResumeMusic(JNIEnv *env, jclass c) {
    printCall(env, "nativeResumeMusic");
}

JNIEXPORT void JNICALL Java_com_obdero_platform_PlatformCard_feedReward(JNIEnv *env, jclass c) {
    printCall(env, "feedReward");
}
