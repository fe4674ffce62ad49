/*
 * Stand-in for the native game engine (libRSEngineShared, libLanmenixGame and libfmod are all built
 * from this one file). The real engine is not part of this project. Every JNI method that the Java
 * side declares as native is defined here: it appends one line with its name and arguments to the
 * file named by $RSENGINE_STUB_LOG (nothing when unset) and returns a plain value.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void record(const char *fmt, ...) {
    const char *path = getenv("RSENGINE_STUB_LOG");
    FILE *f = path ? fopen(path, "a") : NULL;
    if (!f) return;
    va_list ap;
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fclose(f);
}

static const char *str(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void rel(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* A byte array is written as its length and its text (up to 40 bytes, printable ones only). */
static void bytes(JNIEnv *env, jbyteArray a, char *out) {
    if (!a) { strcpy(out, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    int k = sprintf(out, "%d:", (int) n);
    for (jsize i = 0; i < n && i < 40; i++) out[k++] = (b[i] >= 32 && b[i] < 127) ? b[i] : '.';
    out[k] = 0;
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

/* An object array is written as its elements' toString() values joined by '|', in brackets. */
static void elements(JNIEnv *env, jobjectArray a, char *out, size_t size) {
    if (!a) { strcpy(out, "null"); return; }
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    jsize n = (*env)->GetArrayLength(env, a);
    size_t k = 0;
    out[k++] = '[';
    for (jsize i = 0; i < n; i++) {
        jobject e = (*env)->GetObjectArrayElement(env, a, i);
        jstring s = e ? (jstring) (*env)->CallObjectMethod(env, e, toString) : NULL;
        const char *c = str(env, s);
        k += snprintf(out + k, size > k ? size - k : 0, "%s%s", i ? "|" : "", c);
        rel(env, s, c);
        if (k >= size - 2) { k = size - 2; break; }
    }
    out[k++] = ']';
    out[k] = 0;
}

JNIEXPORT jstring JNICALL Java_com_lanmenix_RSEngine_StatisticsManager_getUserID(JNIEnv *env, jclass cls)
{
    record("getUserID()\n");
    return (*env)->NewStringUTF(env, "stub-user");
}

JNIEXPORT jint JNICALL Java_com_lanmenix_RSEngine_StatisticsManager_getUserLevel(JNIEnv *env, jclass cls)
{
    record("getUserLevel()\n");
    return 1;
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_OfferwallManager_nativeOnReceiveReward(JNIEnv *env, jclass cls, jint amount, jint type)
{
    record("nativeOnReceiveReward(%d,%d)\n", (int) amount, (int) type);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_OfferwallManager_nativeOnAdsVideoStarted(JNIEnv *env, jclass cls)
{
    record("nativeOnAdsVideoStarted()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_OfferwallManager_nativeOnAdsVideoFinished(JNIEnv *env, jclass cls)
{
    record("nativeOnAdsVideoFinished()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_OfferwallManager_nativeOnAdsError(JNIEnv *env, jclass cls, jint errorCode)
{
    record("nativeOnAdsError(%d)\n", (int) errorCode);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeCreate(JNIEnv *env, jclass cls, jobject activity, jobject applicationContext, jobject assetManager, jstring assetsPath, jstring internetAssetsPath)
{
    const char *c_assetsPath = str(env, assetsPath);
    const char *c_internetAssetsPath = str(env, internetAssetsPath);
    record("nativeCreate(%s,%s,%s,%s,%s)\n", activity ? "obj" : "null", applicationContext ? "obj" : "null", assetManager ? "obj" : "null", c_assetsPath, c_internetAssetsPath);
    rel(env, assetsPath, c_assetsPath);
    rel(env, internetAssetsPath, c_internetAssetsPath);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeStart(JNIEnv *env, jclass cls)
{
    record("nativeStart()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeResume(JNIEnv *env, jclass cls)
{
    record("nativeResume()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativePause(JNIEnv *env, jclass cls)
{
    record("nativePause()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeStop(JNIEnv *env, jclass cls)
{
    record("nativeStop()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeResize(JNIEnv *env, jclass cls, jint w, jint h, jint orientation)
{
    record("nativeResize(%d,%d,%d)\n", (int) w, (int) h, (int) orientation);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeKey(JNIEnv *env, jclass cls, jint code, jboolean isDown)
{
    record("nativeKey(%d,%d)\n", (int) code, (int) isDown);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeCharacter(JNIEnv *env, jclass cls, jchar a)
{
    record("nativeCharacter(%d)\n", (int) a);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeTouch(JNIEnv *env, jclass cls, jint hotspotid, jint phase, jint x, jint y, jboolean isPrimaryX)
{
    record("nativeTouch(%d,%d,%d,%d,%d)\n", (int) hotspotid, (int) phase, (int) x, (int) y, (int) isPrimaryX);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeRender(JNIEnv *env, jclass cls)
{
    record("nativeRender()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeComposingText(JNIEnv *env, jclass cls, jstring composingText)
{
    const char *c_composingText = str(env, composingText);
    record("nativeComposingText(%s)\n", c_composingText);
    rel(env, composingText, c_composingText);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeOGLCreated(JNIEnv *env, jclass cls)
{
    record("nativeOGLCreated()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeDestroy(JNIEnv *env, jclass cls, jobject activity)
{
    record("nativeDestroy(%s)\n", activity ? "obj" : "null");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeAccelerometerEvent(JNIEnv *env, jclass cls, jlong timeMilliseconds, jfloat x, jfloat y, jfloat z, jboolean isAbsolute)
{
    record("nativeAccelerometerEvent(%lld,%g,%g,%g,%d)\n", (long long) timeMilliseconds, (double) x, (double) y, (double) z, (int) isAbsolute);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeGameCenterOnInitStatusChanged(JNIEnv *env, jclass cls, jint status)
{
    record("nativeGameCenterOnInitStatusChanged(%d)\n", (int) status);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeGameCenterOnAuthStatusChanged(JNIEnv *env, jclass cls, jint status)
{
    record("nativeGameCenterOnAuthStatusChanged(%d)\n", (int) status);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeGameCenterOnPlayerInfoUpdated(JNIEnv *env, jclass cls, jstring playerId, jstring alias)
{
    const char *c_playerId = str(env, playerId);
    const char *c_alias = str(env, alias);
    record("nativeGameCenterOnPlayerInfoUpdated(%s,%s)\n", c_playerId, c_alias);
    rel(env, playerId, c_playerId);
    rel(env, alias, c_alias);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeAddResourceContainer(JNIEnv *env, jclass cls, jint index, jstring containerPath, jint returnIfExists, jint createIfMissing)
{
    const char *c_containerPath = str(env, containerPath);
    record("nativeAddResourceContainer(%d,%s,%d,%d)\n", (int) index, c_containerPath, (int) returnIfExists, (int) createIfMissing);
    rel(env, containerPath, c_containerPath);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeMessageBoxCallback(JNIEnv *env, jclass cls, jint index, jlong nativePointer)
{
    record("nativeMessageBoxCallback(%d,%lld)\n", (int) index, (long long) nativePointer);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeSetWindowVisibleDisplayFrame(JNIEnv *env, jclass cls, jint left, jint top, jint right, jint bottom)
{
    record("nativeSetWindowVisibleDisplayFrame(%d,%d,%d,%d)\n", (int) left, (int) top, (int) right, (int) bottom);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeInAppPurchaseResult(JNIEnv *env, jclass cls, jstring sku, jstring productId, jstring purchaseState, jstring token, jstring signature)
{
    const char *c_sku = str(env, sku);
    const char *c_productId = str(env, productId);
    const char *c_purchaseState = str(env, purchaseState);
    const char *c_token = str(env, token);
    const char *c_signature = str(env, signature);
    record("nativeInAppPurchaseResult(%s,%s,%s,%s,%s)\n", c_sku, c_productId, c_purchaseState, c_token, c_signature);
    rel(env, sku, c_sku);
    rel(env, productId, c_productId);
    rel(env, purchaseState, c_purchaseState);
    rel(env, token, c_token);
    rel(env, signature, c_signature);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeAvailableProductsFailed(JNIEnv *env, jclass cls, jstring error, jstring errorDescription)
{
    const char *c_error = str(env, error);
    const char *c_errorDescription = str(env, errorDescription);
    record("nativeAvailableProductsFailed(%s,%s)\n", c_error, c_errorDescription);
    rel(env, error, c_error);
    rel(env, errorDescription, c_errorDescription);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeAvailableProductsFinished(JNIEnv *env, jclass cls, jobjectArray products, jobjectArray invalidSkus)
{
    char c_products[4096]; elements(env, products, c_products, sizeof c_products);
    char c_invalidSkus[4096]; elements(env, invalidSkus, c_invalidSkus, sizeof c_invalidSkus);
    record("nativeAvailableProductsFinished(%s,%s)\n", c_products, c_invalidSkus);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeHttpRequestHandler(JNIEnv *env, jclass cls, jboolean isSuccessful, jstring requestId, jint statusCode, jstring contentType, jbyteArray body, jstring errorMessage)
{
    const char *c_requestId = str(env, requestId);
    const char *c_contentType = str(env, contentType);
    char c_body[64]; bytes(env, body, c_body);
    const char *c_errorMessage = str(env, errorMessage);
    record("nativeHttpRequestHandler(%d,%s,%d,%s,%s,%s)\n", (int) isSuccessful, c_requestId, (int) statusCode, c_contentType, c_body, c_errorMessage);
    rel(env, requestId, c_requestId);
    rel(env, contentType, c_contentType);
    rel(env, errorMessage, c_errorMessage);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeGameOnShareDoneResult(JNIEnv *env, jclass cls, jstring shareId, jstring postId, jboolean isDone, jboolean isCanceled, jstring errorMessage)
{
    const char *c_shareId = str(env, shareId);
    const char *c_postId = str(env, postId);
    const char *c_errorMessage = str(env, errorMessage);
    record("nativeGameOnShareDoneResult(%s,%s,%d,%d,%s)\n", c_shareId, c_postId, (int) isDone, (int) isCanceled, c_errorMessage);
    rel(env, shareId, c_shareId);
    rel(env, postId, c_postId);
    rel(env, errorMessage, c_errorMessage);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeReceivedNotification(JNIEnv *env, jclass cls, jstring notificationId, jstring notificationPayload)
{
    const char *c_notificationId = str(env, notificationId);
    const char *c_notificationPayload = str(env, notificationPayload);
    record("nativeReceivedNotification(%s,%s)\n", c_notificationId, c_notificationPayload);
    rel(env, notificationId, c_notificationId);
    rel(env, notificationPayload, c_notificationPayload);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeSaveImageToMediaStoreResult(JNIEnv *env, jclass cls, jboolean saved, jstring url, jstring requestId)
{
    const char *c_url = str(env, url);
    const char *c_requestId = str(env, requestId);
    record("nativeSaveImageToMediaStoreResult(%d,%s,%s)\n", (int) saved, c_url, c_requestId);
    rel(env, url, c_url);
    rel(env, requestId, c_requestId);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_nativeSaveInstanceState(JNIEnv *env, jclass cls)
{
    record("nativeSaveInstanceState()\n");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_initFMOD(JNIEnv *env, jclass cls, jobject activity)
{
    record("initFMOD(%s)\n", activity ? "obj" : "null");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_NativeInterface_releaseFMOD(JNIEnv *env, jclass cls, jobject activity)
{
    record("releaseFMOD(%s)\n", activity ? "obj" : "null");
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBLoginDelegate_nativeFbDidLogin(JNIEnv *env, jclass cls, jint idDelegate)
{
    record("nativeFbDidLogin(%d)\n", (int) idDelegate);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBLoginDelegate_nativeFbDidNotLogin(JNIEnv *env, jclass cls, jint cancelled, jint idDelegate)
{
    record("nativeFbDidNotLogin(%d,%d)\n", (int) cancelled, (int) idDelegate);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBLoginDelegate_nativeFbDidLogout(JNIEnv *env, jclass cls, jint idDelegate)
{
    record("nativeFbDidLogout(%d)\n", (int) idDelegate);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBLoginDelegate_nativeFbSessionInvalidated(JNIEnv *env, jclass cls, jint idDelegate)
{
    record("nativeFbSessionInvalidated(%d)\n", (int) idDelegate);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBRequestDelegate_nativeFbRequestOnComplete(JNIEnv *env, jclass cls, jint idRequest, jint idDelegate, jstring response)
{
    const char *c_response = str(env, response);
    record("nativeFbRequestOnComplete(%d,%d,%s)\n", (int) idRequest, (int) idDelegate, c_response);
    rel(env, response, c_response);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBRequestDelegate_nativeFbRequestOnFail(JNIEnv *env, jclass cls, jint idRequest, jint idDelegate, jstring aError)
{
    const char *c_aError = str(env, aError);
    record("nativeFbRequestOnFail(%d,%d,%s)\n", (int) idRequest, (int) idDelegate, c_aError);
    rel(env, aError, c_aError);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBDialogDelegate_nativeFbDidComplete(JNIEnv *env, jobject self, jobjectArray values, jint idDelegate)
{
    char c_values[4096]; elements(env, values, c_values, sizeof c_values);
    record("nativeFbDidComplete(%s,%d)\n", c_values, (int) idDelegate);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBDialogDelegate_nativeFbDialogOnFail(JNIEnv *env, jobject self, jstring errorReason, jint idDelegate)
{
    const char *c_errorReason = str(env, errorReason);
    record("nativeFbDialogOnFail(%s,%d)\n", c_errorReason, (int) idDelegate);
    rel(env, errorReason, c_errorReason);
}

JNIEXPORT void JNICALL Java_com_lanmenix_RSEngine_FBDialogDelegate_nativeFbDialogOnCancel(JNIEnv *env, jobject self, jint idDelegate)
{
    record("nativeFbDialogOnCancel(%d)\n", (int) idDelegate);
}

