/* Stand-in for the native renderer and physics engine (not rebuilt here): the native methods that
 * the Java code calls, with init and shutdown answering true. It prints nothing. The build compiles
 * it into the three libraries that MainActivity loads. */
#include <jni.h>

#define ENGINE(ret, cls, name) JNIEXPORT ret JNICALL Java_GalvaRel_iBoobsLite_##cls##_##name

ENGINE(jboolean, BoobsRenderer, NativeOnInit)(JNIEnv *env, jobject self, jstring apkFilePath, jboolean paidVersion, jboolean isPhone)
{
	return JNI_TRUE;
}

ENGINE(void, BoobsRenderer, NativeOnResize)(JNIEnv *env, jobject self, jint w, jint h) {}

ENGINE(void, BoobsRenderer, NativeOnRender)(JNIEnv *env, jobject self) {}

ENGINE(jboolean, MainActivity, NativeOnShutdown)(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

ENGINE(jboolean, MainActivity, NativeOnAcceleration)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	return JNI_TRUE;
}

ENGINE(void, MainActivity, NativeOnChangeSettings)(JNIEnv *env, jobject self, jint stiffness, jint gravity, jint weight,
	jint damping, jboolean fixedPhysics, jint physicsSpeed, jboolean lowDetail, jint cameraDistance) {}
