/*
 * zoncrypto: the native library ZonCrypto loads. It hands out the DESede key (24 bytes) and
 * the CBC IV (8 bytes) with which the stored login password is encrypted.
 */
#include <jni.h>

static const jbyte KEY[24] = {
	0x5a, 0x6f, 0x6e, 0x4c, 0x61, 0x62, 0x65, 0x78, 0x2d, 0x42, 0x44, 0x44,
	0x2d, 0x43, 0x6f, 0x6e, 0x74, 0x72, 0x69, 0x62, 0x75, 0x74, 0x65, 0x21
};

static const jbyte IV[8] = { 0x13, 0x57, 0x9b, 0xdf, 0x02, 0x46, 0x8a, 0xce };

static jbyteArray to_array(JNIEnv *env, const jbyte *bytes, jsize length)
{
	jbyteArray array = (*env)->NewByteArray(env, length);
	if (array != NULL) {
		(*env)->SetByteArrayRegion(env, array, 0, length, bytes);
	}
	return array;
}

JNIEXPORT jbyteArray JNICALL
Java_com_zenlabex_android_bdd_contribution_ZonCrypto_getApplicationKey(JNIEnv *env, jclass cls, jobject context)
{
	return to_array(env, KEY, sizeof(KEY));
}

JNIEXPORT jbyteArray JNICALL
Java_com_zenlabex_android_bdd_contribution_ZonCrypto_getApplicationIv(JNIEnv *env, jclass cls, jobject context)
{
	return to_array(env, IV, sizeof(IV));
}
