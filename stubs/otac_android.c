/*
 * Stand-in for libotac_android, the OTAC SDK's native library, which can't be had: the native
 * methods of com.teltevio.libotac_sdk.NDKInterface forward their two strings to libotac.OtacAndroid
 * (stubs/libotac/OtacAndroid.java), which does the work; getOtacToken gives the same code as
 * getOtac.
 */
#include <jni.h>

static jstring forward(JNIEnv *env, const char *name, jstring first, jstring second)
{
    jclass engine = (*env)->FindClass(env, "libotac/OtacAndroid");
    if (engine == NULL)
        return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, engine, name,
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (method == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, engine, method, first, second);
}

JNIEXPORT jstring JNICALL Java_com_teltevio_libotac_1sdk_NDKInterface_initSdk(
        JNIEnv *env, jobject self, jobject context, jstring otacInfo, jstring skey)
{
    return forward(env, "initSdk", otacInfo, skey);
}

JNIEXPORT jstring JNICALL Java_com_teltevio_libotac_1sdk_NDKInterface_getOtac(
        JNIEnv *env, jobject self, jobject context, jstring secret, jstring timestamp)
{
    return forward(env, "getOtac", secret, timestamp);
}

JNIEXPORT jstring JNICALL Java_com_teltevio_libotac_1sdk_NDKInterface_getOtacToken(
        JNIEnv *env, jobject self, jobject context, jstring secret, jstring timestamp)
{
    return forward(env, "getOtac", secret, timestamp);
}
