/*
 * Stand-in for the game's native engine "gGame", which is not rebuilt here.
 * Each native method of GAMELib that the Java code calls logs its name and its arguments
 * through android.util.Log under the tag "gGame", so that the start, tries and tests see
 * what reached the engine. It draws nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define GAMELIB(name) JNICALL Java_com_dalrovel_mobileClient_GAMELib_##name

static void say(JNIEnv *env, const char *fmt, ...)
{
    char buf[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "gGame"), (*env)->NewStringUTF(env, buf));
}

/* A byte[] path or key as text; a NUL byte shows as \0. */
static const char *text(JNIEnv *env, jbyteArray bytes, char *buf, jsize size)
{
    if (bytes == NULL)
        return "null";
    jsize len = (*env)->GetArrayLength(env, bytes), n = 0;
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    for (jsize i = 0; i < len && n < size - 3; i++) {
        if (b[i] == 0) {
            buf[n++] = '\\';
            buf[n++] = '0';
        } else {
            buf[n++] = b[i];
        }
    }
    buf[n] = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    return buf;
}

static void sayBytes(JNIEnv *env, const char *name, jbyteArray bytes)
{
    char buf[2048];
    say(env, "%s(%s)", name, text(env, bytes, buf, sizeof buf));
}

static void sayString(JNIEnv *env, const char *fmt, jstring s, jint n)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    say(env, fmt, c, n);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

void GAMELIB(SetStoreCountry)(JNIEnv *env, jclass c, jint storeCountry) { say(env, "SetStoreCountry(%d)", storeCountry); }
void GAMELIB(Set3PartyStoreID)(JNIEnv *env, jclass c, jint storeId) { say(env, "Set3PartyStoreID(%d)", storeId); }
void GAMELIB(OnInitialize)(JNIEnv *env, jclass c, jfloat w, jfloat h) { say(env, "OnInitialize(%g, %g)", w, h); }
void GAMELIB(OnResize)(JNIEnv *env, jclass c, jfloat w, jfloat h) { say(env, "OnResize(%g, %g)", w, h); }
void GAMELIB(OnPause)(JNIEnv *env, jclass c) { say(env, "OnPause()"); }
void GAMELIB(OnResume)(JNIEnv *env, jclass c) { say(env, "OnResume()"); }
void GAMELIB(OnRender)(JNIEnv *env, jclass c) { say(env, "OnRender()"); }
void GAMELIB(OnBackPress)(JNIEnv *env, jclass c) { say(env, "OnBackPress()"); }
void GAMELIB(OnQuit)(JNIEnv *env, jclass c) { say(env, "OnQuit()"); }
void GAMELIB(DeleteXlini)(JNIEnv *env, jclass c) { say(env, "DeleteXlini()"); }
void GAMELIB(SaveXlini)(JNIEnv *env, jclass c) { say(env, "SaveXlini()"); }
void GAMELIB(LoadNativeCrashHandler)(JNIEnv *env, jclass c) { say(env, "LoadNativeCrashHandler()"); }
void GAMELIB(UnregisterForNativeCrash)(JNIEnv *env, jclass c) { say(env, "UnregisterForNativeCrash()"); }
jint GAMELIB(RegisterForNativeCrash)(JNIEnv *env, jclass c) { say(env, "RegisterForNativeCrash()"); return 1; }
void GAMELIB(OnPlayMovieResult)(JNIEnv *env, jclass c, jint result) { say(env, "OnPlayMovieResult(%d)", result); }

void GAMELIB(OnTouch)(JNIEnv *env, jclass c, jint action, jint id, jfloat x, jfloat y)
{
    say(env, "OnTouch(%d, %d, %g, %g)", action, id, x, y);
}

/* The text comes as UTF-32LE bytes; it is logged as text. */
void GAMELIB(OnTextInput)(JNIEnv *env, jclass c, jint encode, jint status, jbyteArray bytes)
{
    if (bytes == NULL) {
        say(env, "OnTextInput(%d, %d, null)", encode, status);
        return;
    }
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    jstring s = (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-32LE"));
    const char *t = (*env)->GetStringUTFChars(env, s, NULL);
    say(env, "OnTextInput(%d, %d, %s)", encode, status, t);
    (*env)->ReleaseStringUTFChars(env, s, t);
}

void GAMELIB(SetOutsidePath)(JNIEnv *env, jclass c, jbyteArray path) { sayBytes(env, "SetOutsidePath", path); }
void GAMELIB(SetInsidePath)(JNIEnv *env, jclass c, jbyteArray path) { sayBytes(env, "SetInsidePath", path); }
void GAMELIB(SetUserDataPath)(JNIEnv *env, jclass c, jbyteArray path) { sayBytes(env, "SetUserDataPath", path); }
void GAMELIB(SetOBBPath)(JNIEnv *env, jclass c, jbyteArray path) { sayBytes(env, "SetOBBPath", path); }
void GAMELIB(SetRedirectKey)(JNIEnv *env, jclass c, jbyteArray key) { sayBytes(env, "SetRedirectKey", key); }
void GAMELIB(SetRedirect)(JNIEnv *env, jclass c, jstring redirect) { sayString(env, "SetRedirect(%s)", redirect, 0); }
void GAMELIB(SetRedirectLogin)(JNIEnv *env, jclass c, jstring ip, jint port)
{
    sayString(env, "SetRedirectLogin(%s, %d)", ip, port);
}
