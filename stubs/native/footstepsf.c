/*
 * Stand-in for the native step detector library footstepsf (accelerometer plus step detection on
 * a device). It makes and frees a handle, starts, stops and reports counting, and keeps the
 * tuning values the service hands it. It detects nothing itself: a step reaches the app the way
 * the detector delivers it, by a call of the service's public f3(time, intervalNanos, activityType).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int counting;
    double stepThreshold;
    int activityMode;
    float runningIndicatorLevel;
} detector;

static detector *get(jlong handle) {
    return (detector *)(intptr_t)handle;
}

JNIEXPORT jlong JNICALL Java_com_jalsaro_footsteps_BasePedometerService_be(JNIEnv *env, jobject self) {
    detector *d = calloc(1, sizeof(detector));
    if (d == NULL) {
        return 0;
    }
    d->stepThreshold = 1.1;
    d->runningIndicatorLevel = 4.0f;
    return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_com_jalsaro_footsteps_BasePedometerService_de(JNIEnv *env, jobject self, jlong handle) {
    free(get(handle));
}

JNIEXPORT jboolean JNICALL Java_com_jalsaro_footsteps_BasePedometerService_b(JNIEnv *env, jobject self, jlong handle) {
    return handle != 0 && get(handle)->counting ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_jalsaro_footsteps_BasePedometerService_f(JNIEnv *env, jobject self, jlong handle) {
    if (handle != 0) {
        get(handle)->counting = 0;
    }
}

JNIEXPORT void JNICALL Java_com_jalsaro_footsteps_FlPedometerActivity_f8(JNIEnv *env, jobject self, jlong handle) {
    if (handle != 0) {
        get(handle)->counting = 1;
    }
}

JNIEXPORT void JNICALL Java_com_jalsaro_footsteps_BasePedometerService_setStepThreshold(JNIEnv *env, jobject self, jlong handle, jdouble threshold) {
    if (handle != 0) {
        get(handle)->stepThreshold = threshold;
    }
}

JNIEXPORT void JNICALL Java_com_jalsaro_footsteps_BasePedometerService_setActivityMode(JNIEnv *env, jobject self, jlong handle, jint mode) {
    if (handle != 0) {
        get(handle)->activityMode = mode;
    }
}

JNIEXPORT void JNICALL Java_com_jalsaro_footsteps_BasePedometerService_setRunningIndicatorLevel(JNIEnv *env, jobject self, jlong handle, jfloat level) {
    if (handle != 0) {
        get(handle)->runningIndicatorLevel = level;
    }
}
