/* Stand-in for the game engine's native side (libsanguo): each call logs what it received. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *name, jstring text) {
	char line[8192];
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	snprintf(line, sizeof line, "%s %s", name, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_melverio_game_GameActivity_nativeOnWindowFocusChanged(JNIEnv *env, jobject self, jboolean hasFocus) {
	say(env, "nativeOnWindowFocusChanged", (*env)->NewStringUTF(env, hasFocus ? "true" : "false"));
}

JNIEXPORT void JNICALL Java_com_melverio_game_GameActivity_nativeSetUUID(JNIEnv *env, jobject self, jstring uuid) {
	say(env, "nativeSetUUID", uuid);
}

JNIEXPORT void JNICALL Java_sdk_platform_SdkHelper_nativeOnBuyResult(JNIEnv *env, jclass cls, jint code, jstring result) {
	char head[64];
	snprintf(head, sizeof head, "nativeOnBuyResult %d", code);
	say(env, head, result);
}
