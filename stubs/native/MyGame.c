/*
 * Stand-in for libMyGame, the cocos2d-x game's native library, which can't be had here. It
 * implements every native method that the Java side declares: each call is handed, with its
 * arguments, to org.cocos2dx.cpp.NativeCallLog.record as "name(arg, arg)", and answered with a plain
 * value: a scene exists, the back key is not consumed, a URL is left to the web view, the
 * controller calls succeed, and the app id is the setting that NativeCallLog.appId reads.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *call) {
    jclass log = (*env)->FindClass(env, "org/cocos2dx/cpp/NativeCallLog");
    if (log == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, log, "record", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, log, m, (*env)->NewStringUTF(env, call));
    (*env)->DeleteLocalRef(env, log);
}

/* "name(" + the arguments + ")" into buf; a string argument may be null. */
static void with_string(JNIEnv *env, const char *name, const char *before, jstring s) {
    char buf[4096];
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(buf, sizeof buf, "%s(%s%s)", name, before, c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    record(env, buf);
}

static const char *b(jboolean v) { return v ? "true" : "false"; }

static void with_boolean(JNIEnv *env, const char *name, jboolean v) {
    char buf[256];
    snprintf(buf, sizeof buf, "%s(%s)", name, b(v));
    record(env, buf);
}

static void with_boolean_string(JNIEnv *env, const char *name, jboolean v, jstring s) {
    char before[16];
    snprintf(before, sizeof before, "%s, ", b(v));
    with_string(env, name, before, s);
}

#define HELPERS(name) Java_jp_co_ixvomex_util_OSServiceHelpers_##name

JNIEXPORT void JNICALL Java_jp_co_ixvomex_common_AppBean_playSE(JNIEnv *env, jclass c) {
    record(env, "playSE()");
}

JNIEXPORT void JNICALL Java_jp_co_ixvomex_util_AdServiceHelpers_stopBGM(JNIEnv *env, jclass c) {
    record(env, "stopBGM()");
}

JNIEXPORT void JNICALL HELPERS(imagePickerCallback)(JNIEnv *env, jclass c, jboolean ok, jstring f) {
    with_boolean_string(env, "imagePickerCallback", ok, f);
}

JNIEXPORT void JNICALL HELPERS(afterBackup)(JNIEnv *env, jclass c, jboolean done) {
    with_boolean(env, "afterBackup", done);
}

JNIEXPORT void JNICALL HELPERS(afterRestore)(JNIEnv *env, jclass c, jboolean done, jstring s) {
    with_boolean_string(env, "afterRestore", done, s);
}

JNIEXPORT void JNICALL HELPERS(afterSignIn)(JNIEnv *env, jclass c, jboolean done, jstring s) {
    with_boolean_string(env, "afterSignIn", done, s);
}

JNIEXPORT void JNICALL HELPERS(openedURL)(JNIEnv *env, jclass c, jstring url) {
    with_string(env, "openedURL", "", url);
}

JNIEXPORT void JNICALL HELPERS(stringCallback)(JNIEnv *env, jclass c, jboolean done, jstring s) {
    with_boolean_string(env, "stringCallback", done, s);
}

JNIEXPORT jboolean JNICALL HELPERS(sendActiveController)(JNIEnv *env, jclass c) {
    record(env, "sendActiveController()");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL HELPERS(sendDeactiveController)(JNIEnv *env, jclass c) {
    record(env, "sendDeactiveController()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL HELPERS(showAlertCallback)(JNIEnv *env, jclass c, jboolean ok) {
    with_boolean(env, "showAlertCallback", ok);
}

JNIEXPORT void JNICALL HELPERS(showReviewCallback)(JNIEnv *env, jclass c, jboolean ok) {
    with_boolean(env, "showReviewCallback", ok);
}

JNIEXPORT jboolean JNICALL HELPERS(onBackKeyDown)(JNIEnv *env, jclass c) {
    record(env, "onBackKeyDown()");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL HELPERS(isExistScene)(JNIEnv *env, jclass c) {
    record(env, "isExistScene()");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL HELPERS(afterInterstitialDismiss)(JNIEnv *env, jclass c) {
    record(env, "afterInterstitialDismiss()");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL HELPERS(afterInterstitialPresent)(JNIEnv *env, jclass c) {
    record(env, "afterInterstitialPresent()");
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL HELPERS(getAppliIdNative)(JNIEnv *env, jclass c) {
    record(env, "getAppliIdNative()");
    jclass log = (*env)->FindClass(env, "org/cocos2dx/cpp/NativeCallLog");
    if (log == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, log, "appId", "()Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, log, m);
}

JNIEXPORT jboolean JNICALL HELPERS(shouldOverrideUrlLoadingNative)(JNIEnv *env, jclass c, jint handle,
                                                                   jstring url) {
    char before[32];
    snprintf(before, sizeof before, "%d, ", (int) handle);
    with_string(env, "shouldOverrideUrlLoadingNative", before, url);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL HELPERS(webViewLoadEndNative)(JNIEnv *env, jclass c, jint handle, jboolean ok) {
    char buf[64];
    snprintf(buf, sizeof buf, "webViewLoadEndNative(%d, %s)", (int) handle, b(ok));
    record(env, buf);
}

JNIEXPORT void JNICALL HELPERS(setUrlPlayStart)(JNIEnv *env, jclass c, jboolean start) {
    with_boolean(env, "setUrlPlayStart", start);
}
