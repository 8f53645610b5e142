/*
 * Stand-in for the vendor's native vital-signs core "binahhrv" (vendor code, not available): the
 * 28 JNI methods that NativeAdapter, CoreDataDriver, CryptlexLicenseDriver and VitalSignsSdkDriver
 * declare, built from this file by the Maven build (gcc) for the machine's own architecture.
 *
 * It measures nothing. The licence driver asks the licence server named by the Java system property
 * "hrv.license.server" (a base https address; without it no request is made and the licence ends
 * with the network error) and always ends refused: the stand-in holds no key to verify a token with,
 * so measuring is never allowed and start_hrv always refuses. Sessions can still be built: presets,
 * configurations, an idle result queue, a finger check on the frame colours and folders are real.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define LICENSE_INPUT_KEY_EMPTY 2032
#define LICENSE_NETWORK_ISSUES 2024
#define LICENSE_SERVER_RESPONSE_FAILED_AUTHENTICATION 2016
#define LICENSE_EXPIRED 2017
#define MEASUREMENT_LICENSE_ACTIVATION_FAILED 3006
#define ALGO_MESSAGE_ERROR 4
#define QUEUE_SIZE 16
#define EVALUATION_SLOTS 2

/* ---- helpers ---- */

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = chars ? strdup(chars) : NULL;
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void replace_string(char **target, char *value) {
    free(*target);
    *target = value;
}

static jobject new_object(JNIEnv *env, const char *class_name, const char *signature, ...) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", signature);
    if (ctor == NULL) return NULL;
    va_list args;
    va_start(args, signature);
    jobject obj = (*env)->NewObjectV(env, cls, ctor, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

/* Appends value to the buffer as a JSON string literal ("null" for NULL). */
static void append_json_string(char **buf, size_t *len, size_t *cap, const char *value) {
    size_t need = value ? strlen(value) * 6 + 3 : 5;
    if (*len + need + 4 > *cap) {
        *cap = (*len + need + 4) * 2;
        *buf = realloc(*buf, *cap);
    }
    if (value == NULL) {
        *len += sprintf(*buf + *len, "null");
        return;
    }
    (*buf)[(*len)++] = '"';
    for (const unsigned char *p = (const unsigned char *) value; *p; p++) {
        if (*p == '"' || *p == '\\') {
            (*buf)[(*len)++] = '\\';
            (*buf)[(*len)++] = (char) *p;
        } else if (*p < 0x20) {
            *len += sprintf(*buf + *len, "\\u%04x", *p);
        } else {
            (*buf)[(*len)++] = (char) *p;
        }
    }
    (*buf)[(*len)++] = '"';
    (*buf)[*len] = '\0';
}

/* ---- common metadata (CoreDataDriver): taken and dropped, the stand-in has no use for it ---- */

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1application_1start_1in_1millisecs_1since_1epoch(
        JNIEnv *env, jclass cls, jlong ms) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1camera_1fps_1min_1max(
        JNIEnv *env, jclass cls, jint min_fps, jint max_fps) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1camera_1location(
        JNIEnv *env, jclass cls, jobject mode) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1diff_1from_1nist_1in_1seconds(
        JNIEnv *env, jclass cls, jdouble seconds) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1movie_1start_1in_1millisecs_1since_1epoch(
        JNIEnv *env, jclass cls, jlong ms) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1sdk_1type(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1sdk_1version(
        JNIEnv *env, jclass cls, jstring major, jstring minor, jstring patch, jstring build) {
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_driver_data_CoreDataDriver_common_1metadata_1session_1mode(
        JNIEnv *env, jclass cls, jobject mode) {
}

/* ---- configuration (NativeAdapter) ---- */

static jobject evaluations[EVALUATION_SLOTS]; /* global refs by algorithm type, NULL when cleared */

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_NativeAdapter_resolve_1camera_1presets(JNIEnv *env, jclass cls, jint preset_id) {
    /* Both presets (0 finger/back, 1 face/front) ask only for a fixed 30 fps and leave every other
       capture setting at the device default. */
    return new_object(env, "ai/velteren/hrv/camera/CameraPresetsSettings",
                      "(Ljava/lang/Integer;Ljava/lang/Long;Ljava/lang/Float;Ljava/lang/Integer;ILjava/lang/Integer;"
                      "Landroid/hardware/camera2/params/RggbChannelVector;Ljava/lang/Float;)V",
                      NULL, NULL, NULL, NULL, (jint) 30, NULL, NULL, NULL);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_NativeAdapter_resolve_1session_1configurations(JNIEnv *env, jclass cls) {
    jobject mode = new_object(env, "ai/velteren/hrv/driver/vitalsigns/SdkDriverOperationMode", "(I)V", (jint) 1);
    jstring subject = (*env)->NewStringUTF(env, "");
    /* Measuring mode, no logging, caller's processing time, default battery level, stop on error. */
    return new_object(env, "ai/velteren/hrv/session/SessionConfigurations",
                      "(Lai/velteren/hrv/driver/vitalsigns/SdkDriverOperationMode;ZIILjava/lang/String;ZZIIIZZ)V",
                      mode, JNI_FALSE, (jint) -1, (jint) -1, subject, JNI_FALSE, JNI_TRUE,
                      (jint) -1, (jint) -1, (jint) -1, JNI_FALSE, JNI_FALSE);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_NativeAdapter_resolve_1session_1runtime_1configurations(JNIEnv *env, jclass cls) {
    /* The stand-in never asks a time server, so the offset from NIST time is unknown. */
    return new_object(env, "ai/velteren/hrv/session/SessionRuntimeConfigurations", "(Ljava/lang/Double;)V", NULL);
}

JNIEXPORT void JNICALL
Java_ai_velteren_hrv_NativeAdapter_set_1configuration_1folder(JNIEnv *env, jclass cls, jstring path) {
    /* the stand-in reads no configuration files */
}

JNIEXPORT jint JNICALL
Java_ai_velteren_hrv_NativeAdapter_set_1hardware_1enabled_1vital_1signs(
        JNIEnv *env, jclass cls, jint algo_type, jobject evaluation) {
    if (algo_type < 0 || algo_type >= EVALUATION_SLOTS) return 1;
    if (evaluations[algo_type] != NULL) (*env)->DeleteGlobalRef(env, evaluations[algo_type]);
    evaluations[algo_type] = evaluation ? (*env)->NewGlobalRef(env, evaluation) : NULL;
    return 0;
}

JNIEXPORT jint JNICALL
Java_ai_velteren_hrv_NativeAdapter_clear_1hardware_1enabled_1vital_1signs(JNIEnv *env, jclass cls, jint algo_type) {
    return Java_ai_velteren_hrv_NativeAdapter_set_1hardware_1enabled_1vital_1signs(env, cls, algo_type, NULL);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_NativeAdapter_get_1hardware_1enabled_1vital_1signs(JNIEnv *env, jclass cls, jint algo_type) {
    if (algo_type >= 0 && algo_type < EVALUATION_SLOTS && evaluations[algo_type] != NULL) {
        return (*env)->NewLocalRef(env, evaluations[algo_type]);
    }
    /* No evaluation stored: nothing is known to be enabled. */
    return new_object(env, "ai/velteren/hrv/api/HealthMonitorEnabledVitalSigns", "()V");
}

/* Mean red, green and blue of the bitmap, read through Bitmap.getPixels. Returns 0 without pixels. */
static int bitmap_mean_rgb(JNIEnv *env, jobject bitmap, int rgb[3], int *width, int *height) {
    rgb[0] = rgb[1] = rgb[2] = 0;
    if (bitmap == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (w <= 0 || h <= 0) return 0;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return 0;
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    long long sum[3] = {0, 0, 0};
    for (jint i = 0; i < w * h; i++) {
        sum[0] += (p[i] >> 16) & 0xff;
        sum[1] += (p[i] >> 8) & 0xff;
        sum[2] += p[i] & 0xff;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    for (int c = 0; c < 3; c++) rgb[c] = (int) (sum[c] / ((long long) w * h));
    *width = w;
    *height = h;
    return 1;
}

static jintArray new_int_array(JNIEnv *env, const jint *values, int count) {
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, values);
    return array;
}

JNIEXPORT jintArray JNICALL
Java_ai_velteren_hrv_NativeAdapter_mean_1rgb(JNIEnv *env, jclass cls, jobject bitmap, jstring roi) {
    int rgb[3], w, h;
    bitmap_mean_rgb(env, bitmap, rgb, &w, &h);
    jint values[3] = {rgb[0], rgb[1], rgb[2]};
    return new_int_array(env, values, 3);
}

/* ---- licence (CryptlexLicenseDriver) ---- */

static struct {
    char *key, *product_id, *fingerprint, *platform, *device, *app_version, *user;
    int status;
} license = {NULL, NULL, NULL, NULL, NULL, NULL, NULL, LICENSE_EXPIRED};

static char *license_server_setting(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "hrv.license.server");
    char *value = dup_string(env, (jstring) (*env)->CallStaticObjectMethod(env, system, get, name));
    if (value != NULL && value[0] == '\0') {
        free(value);
        value = NULL;
    }
    return value;
}

/* Token data of a refused licence; with a url, it asks the caller to send body to the server. */
static jobject token_data(JNIEnv *env, const char *url, const char *body) {
    jobject none = new_object(env, "ai/velteren/hrv/api/HealthMonitorEnabledVitalSigns", "()V");
    jstring jurl = url ? (*env)->NewStringUTF(env, url) : NULL;
    jstring jbody = body ? (*env)->NewStringUTF(env, body) : NULL;
    return new_object(env, "ai/velteren/hrv/license/CryptlexTokenData",
                      "(IZLai/velteren/hrv/api/HealthMonitorEnabledVitalSigns;ZLjava/lang/String;ZLjava/lang/String;JJJ)V",
                      (jint) license.status, JNI_FALSE, none, url ? JNI_TRUE : JNI_FALSE, jurl, JNI_FALSE, jbody,
                      (jlong) 0, (jlong) 0, (jlong) 0);
}

JNIEXPORT jint JNICALL
Java_ai_velteren_hrv_driver_license_CryptlexLicenseDriver_set_1license_1server_1data(
        JNIEnv *env, jclass cls, jstring key, jstring product_id, jstring fingerprint, jstring platform,
        jstring device, jstring app_version, jstring user) {
    char *k = dup_string(env, key);
    if (k == NULL || k[0] == '\0') {
        free(k);
        return LICENSE_INPUT_KEY_EMPTY;
    }
    replace_string(&license.key, k);
    replace_string(&license.product_id, dup_string(env, product_id));
    replace_string(&license.fingerprint, dup_string(env, fingerprint));
    replace_string(&license.platform, dup_string(env, platform));
    replace_string(&license.device, dup_string(env, device));
    replace_string(&license.app_version, dup_string(env, app_version));
    replace_string(&license.user, dup_string(env, user));
    return 0;
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_driver_license_CryptlexLicenseDriver_init_1license(JNIEnv *env, jclass cls) {
    char *server = license_server_setting(env);
    if (server == NULL || license.key == NULL) {
        free(server);
        license.status = LICENSE_NETWORK_ISSUES;
        return token_data(env, NULL, NULL);
    }
    /* An activation request for this key and device. */
    const char *names[] = {"key", "productId", "fingerprint", "platform", "device", "appVersion", "user"};
    const char *values[] = {license.key, license.product_id, license.fingerprint, license.platform,
                            license.device, license.app_version, license.user};
    size_t len = 0, cap = 256;
    char *body = malloc(cap);
    body[len++] = '{';
    for (int i = 0; i < 7; i++) {
        if (i > 0) body[len++] = ',';
        append_json_string(&body, &len, &cap, names[i]);
        body[len++] = ':';
        append_json_string(&body, &len, &cap, values[i]);
    }
    body[len++] = '}';
    body[len] = '\0';
    size_t server_len = strlen(server);
    if (server[server_len - 1] == '/') server[--server_len] = '\0';
    char *url = malloc(server_len + sizeof "/activations");
    sprintf(url, "%s/activations", server);
    jobject data = token_data(env, url, body);
    free(url);
    free(body);
    free(server);
    return data;
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_driver_license_CryptlexLicenseDriver_update_1license(JNIEnv *env, jclass cls) {
    /* There is never an activation to update, so the refused status stands without a request. */
    return token_data(env, NULL, NULL);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_driver_license_CryptlexLicenseDriver_on_1license_1server_1token(
        JNIEnv *env, jclass cls, jstring token) {
    /* The stand-in holds no key to verify a token's signature with, so no token is accepted. */
    license.status = LICENSE_SERVER_RESPONSE_FAILED_AUTHENTICATION;
    return token_data(env, NULL, NULL);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_driver_license_CryptlexLicenseDriver_on_1license_1server_1error(
        JNIEnv *env, jclass cls, jint error_id) {
    license.status = error_id;
    return token_data(env, NULL, NULL);
}

/* ---- vital-signs core (VitalSignsSdkDriver) ---- */

typedef struct {
    int algo_type;
    pthread_mutex_t lock;
    pthread_cond_t ready;
    int head, count;
    int types[QUEUE_SIZE];
    int codes[QUEUE_SIZE];
} core_session;

/* The last driver's output folder, and the folder of its current recording inside it. */
static char *output_root;
static char *current_output_folder;

static void queue_error(core_session *s, int code) {
    pthread_mutex_lock(&s->lock);
    if (s->count < QUEUE_SIZE) {
        int tail = (s->head + s->count) % QUEUE_SIZE;
        s->types[tail] = ALGO_MESSAGE_ERROR;
        s->codes[tail] = code;
        s->count++;
        pthread_cond_signal(&s->ready);
    }
    pthread_mutex_unlock(&s->lock);
}

JNIEXPORT jlong JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_init_1with_1path_1and_1fps(
        JNIEnv *env, jobject thiz, jobject context, jstring path, jint operation_mode, jint fps, jint algo_type,
        jstring output_folder, jboolean image_resize) {
    if (fps != 30) return 0;
    core_session *s = calloc(1, sizeof *s);
    s->algo_type = algo_type;
    pthread_mutex_init(&s->lock, NULL);
    pthread_cond_init(&s->ready, NULL);
    if (output_folder != NULL) {
        replace_string(&output_root, dup_string(env, output_folder));
        replace_string(&current_output_folder, dup_string(env, output_folder));
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_start_1hrv(
        JNIEnv *env, jobject thiz, jlong handle, jint enabled_vital_signs) {
    /* Measuring needs an activated licence, which this stand-in never has. */
    queue_error((core_session *) (intptr_t) handle, MEASUREMENT_LICENSE_ACTIVATION_FAILED);
    return MEASUREMENT_LICENSE_ACTIVATION_FAILED;
}

JNIEXPORT jintArray JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_process(
        JNIEnv *env, jobject thiz, jlong handle, jobject bitmap, jdouble timestamp, jstring raw_data) {
    core_session *s = (core_session *) (intptr_t) handle;
    int rgb[3], w, h;
    /* Only a finger on the lit lens is detected: a frame whose red clearly outweighs green and blue.
       The region is then the whole frame. There is no face detector. */
    if (s->algo_type != 0 || !bitmap_mean_rgb(env, bitmap, rgb, &w, &h)) return NULL;
    if (rgb[0] < 2 * rgb[1] || rgb[0] < 2 * rgb[2]) return NULL;
    jint roi[4] = {0, 0, w, h};
    return new_int_array(env, roi, 4);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_poll_1result_1message_1queue(
        JNIEnv *env, jobject thiz, jlong handle) {
    core_session *s = (core_session *) (intptr_t) handle;
    int type = -1, code = 0;
    pthread_mutex_lock(&s->lock);
    if (s->count == 0) {
        /* Waits briefly for a result, so the caller's polling loop does not spin. */
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_nsec += 50 * 1000000L;
        if (until.tv_nsec >= 1000000000L) {
            until.tv_sec++;
            until.tv_nsec -= 1000000000L;
        }
        pthread_cond_timedwait(&s->ready, &s->lock, &until);
    }
    if (s->count > 0) {
        type = s->types[s->head];
        code = s->codes[s->head];
        s->head = (s->head + 1) % QUEUE_SIZE;
        s->count--;
    }
    pthread_mutex_unlock(&s->lock);
    if (type < 0) return NULL;
    jobject value = new_object(env, "java/lang/Integer", "(I)V", (jint) code);
    return new_object(env, "ai/velteren/hrv/processor/AlgoMessage", "(ILjava/lang/Object;)V", (jint) type, value);
}

JNIEXPORT jobject JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_finish_1measuring(
        JNIEnv *env, jobject thiz, jlong handle, jint ready_mask) {
    /* Nothing was measured: a report with no values. */
    jobject rri = new_object(env, "java/util/ArrayList", "()V");
    return new_object(env, "ai/velteren/hrv/api/HealthMonitorReport",
                      "(Ljava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;ILjava/util/List;"
                      "Ljava/lang/Double;Lai/velteren/hrv/api/BloodPressureValue;)V",
                      NULL, NULL, NULL, NULL, (jint) 0, rri, NULL, NULL);
}

JNIEXPORT jstring JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_get_1current_1output_1folder(JNIEnv *env, jobject thiz) {
    return current_output_folder ? (*env)->NewStringUTF(env, current_output_folder) : NULL;
}

JNIEXPORT jboolean JNICALL
Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_create_1outputs_1sub_1folder(
        JNIEnv *env, jobject thiz, jstring records_folder) {
    char *name = dup_string(env, records_folder);
    if (name == NULL || output_root == NULL) {
        free(name);
        return JNI_FALSE;
    }
    char *folder = malloc(strlen(output_root) + strlen(name) + 2);
    sprintf(folder, "%s/%s", output_root, name);
    free(name);
    if (mkdir(folder, 0775) != 0 && errno != EEXIST) {
        free(folder);
        return JNI_FALSE;
    }
    replace_string(&current_output_folder, folder);
    return JNI_TRUE;
}
