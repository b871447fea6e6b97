/* The native `keys` library: hands MCrypt the AES key and IV of the server's protocol, as base64. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dralevo_loancreditmaster_MCrypt_getKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "cTdMbTJYYzlSdDRWYjhOeg==");
}

JNIEXPORT jstring JNICALL Java_com_dralevo_loancreditmaster_MCrypt_getiv(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "aDNLcDZXZDFGeTVKczBHYQ==");
}
