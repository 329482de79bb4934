/*
 * Stand-in for the native decoders libRTADec and libJoyRTADec (the real libraries can't be had).
 * It binds the four JNI functions of selvonor.ndk.det.DetNDK and ZaltetecNDK and finds nothing:
 * each returns 0 and leaves the buffers as they are. The build compiles it into both libraries.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_selvonor_ndk_det_DetNDK_mMatFunc(JNIEnv *env, jobject self, jbyteArray buff,
		jint width, jint height, jint cameraSx, jint cameraSy, jint imgWidth, jint imgHeight, jint mode, jstring rootPath) {
	return 0;
}

JNIEXPORT jint JNICALL Java_selvonor_ndk_det_DetNDK_mDetFunc(JNIEnv *env, jobject self, jint preWidth, jint preHeight,
		jint orientation, jint mode, jbyteArray watermark, jstring detTimePath) {
	return 0;
}

JNIEXPORT jint JNICALL Java_selvonor_ndk_det_ZaltetecNDK_mjoyMatFunc(JNIEnv *env, jobject self, jbyteArray buff,
		jint width, jint height, jint cameraSx, jint cameraSy, jint imgWidth, jint imgHeight, jstring rootPath) {
	return 0;
}

JNIEXPORT jint JNICALL Java_selvonor_ndk_det_ZaltetecNDK_mjoyDetFunc(JNIEnv *env, jobject self, jbyteArray watermark,
		jstring detTimePath) {
	return 0;
}
