/* Stand-in for the game's native library (the Axmol game itself is not rebuilt here): it implements
   JNIHelper's native methods by logging their arguments through android.util.Log, tag "game". */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *format, jstring arg, jboolean flag) {
    char line[256];
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
    jstring message;
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    snprintf(line, sizeof line, format, text, flag ? "true" : "false");
    if (arg) (*env)->ReleaseStringUTFChars(env, arg, text);
    message = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, d, tag, message);
}

JNIEXPORT void JNICALL Java_seltetec_tilepark_JNIHelper_handlePurchase(JNIEnv *env, jclass cls, jstring json, jboolean consumable) {
    logLine(env, "handlePurchase %s consumable=%s", json, consumable);
}

JNIEXPORT void JNICALL Java_seltetec_tilepark_JNIHelper_handleRemoteConfig(JNIEnv *env, jclass cls, jstring parameters) {
    logLine(env, "handleRemoteConfig %s", parameters, JNI_FALSE);
}

JNIEXPORT void JNICALL Java_seltetec_tilepark_JNIHelper_handleWatchVideoCompleted(JNIEnv *env, jclass cls) {
    logLine(env, "handleWatchVideoCompleted%s", NULL, JNI_FALSE);
}
