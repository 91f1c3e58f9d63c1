/*
 * Stand-in for the game's native engine (libevolution), which can't be had here. It implements only
 * NativeBridge.eventCallback, and logs each event it receives through android.util.Log with the tag
 * NativeBridge: "event N", then the int or the strings that came with it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void log_event(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "NativeBridge");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
}

JNIEXPORT void JNICALL Java_net_galnorex_jni_NativeBridge_eventCallback__I(JNIEnv *env, jclass cls, jint event)
{
    char message[32];
    snprintf(message, sizeof message, "event %d", (int)event);
    log_event(env, message);
}

JNIEXPORT void JNICALL Java_net_galnorex_jni_NativeBridge_eventCallback__II(JNIEnv *env, jclass cls, jint event,
                                                                          jint buttonId)
{
    char message[48];
    snprintf(message, sizeof message, "event %d: %d", (int)event, (int)buttonId);
    log_event(env, message);
}

JNIEXPORT void JNICALL Java_net_galnorex_jni_NativeBridge_eventCallback__I_3Ljava_lang_String_2(
    JNIEnv *env, jclass cls, jint event, jobjectArray strings)
{
    char message[1024];
    size_t used = (size_t)snprintf(message, sizeof message, "event %d:", (int)event);
    jsize count = strings == NULL ? 0 : (*env)->GetArrayLength(env, strings);
    for (jsize i = 0; i < count && used < sizeof message; i++) {
        jstring string = (jstring)(*env)->GetObjectArrayElement(env, strings, i);
        const char *chars = string == NULL ? NULL : (*env)->GetStringUTFChars(env, string, NULL);
        used += (size_t)snprintf(message + used, sizeof message - used, " [%s]", chars == NULL ? "null" : chars);
        if (chars != NULL) (*env)->ReleaseStringUTFChars(env, string, chars);
    }
    log_event(env, message);
}
