/*
 * Stand-in for the native screen packetizer "packetizer" (vendor native code, not available): the
 * eight JNI methods NativeScreenshotPacketizer declares, built from this file by the Maven build
 * (gcc) for the machine's own architecture, linked against the "yuv" stand-in for the pixel formats.
 *
 * In its plainest form: each screenshot (RGBA bytes, width x height, the given stride and offset) is
 * converted to the format of the quality it came with (high: 24-bit B,G,R; medium: 15-bit RGB in 16
 * bits; low: 8-bit BGR233; mono: 4-bit grey), then compared with the last frame handed out. The
 * delta is the bounding rectangle of what changed (the whole frame after a reset or a new size): its
 * rows from top to bottom, each packed to whole bytes with no padding. The Java side zips it.
 * State is kept per packetizer object; nativeDestroy forgets it, so the next frame goes out whole.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

void yuv_rgba_to_bgr24(const uint8_t *src, uint8_t *dst, int pixels);
void yuv_rgba_to_rgb555(const uint8_t *src, uint8_t *dst, int pixels);
void yuv_rgba_to_bgr233(const uint8_t *src, uint8_t *dst, int pixels);
void yuv_rgba_to_grey4(const uint8_t *src, uint8_t *dst, int pixels);

#define SLOTS 8

typedef struct {
    jweak owner;
    int width, height, bits, row_bytes;
    uint8_t *current, *previous;
    int left, top, right, bottom; /* the pending delta; empty when right <= left */
} Packetizer;

static Packetizer slots[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void forget(JNIEnv *env, Packetizer *p) {
    if (p->owner) (*env)->DeleteWeakGlobalRef(env, p->owner);
    free(p->current);
    free(p->previous);
    memset(p, 0, sizeof(*p));
}

/* The state of this object, or NULL; with create, a free (or abandoned) slot is taken. */
static Packetizer *find(JNIEnv *env, jobject self, int create) {
    Packetizer *free_slot = NULL;
    for (int i = 0; i < SLOTS; i++) {
        Packetizer *p = &slots[i];
        if (p->owner && (*env)->IsSameObject(env, p->owner, self)) return p;
        if (p->owner && (*env)->IsSameObject(env, p->owner, NULL)) forget(env, p);
        if (!p->owner && !free_slot) free_slot = p;
    }
    if (create && free_slot) free_slot->owner = (*env)->NewWeakGlobalRef(env, self);
    return create ? free_slot : NULL;
}

static void on_screenshot(JNIEnv *env, jobject self, jobject buffer, jint width, jint height,
                          jint stride, jint offset, int bits,
                          void (*convert)(const uint8_t *, uint8_t *, int)) {
    uint8_t *src = (*env)->GetDirectBufferAddress(env, buffer);
    if (src == NULL || width < 1 || height < 1) return;
    pthread_mutex_lock(&lock);
    Packetizer *p = find(env, self, 1);
    if (p != NULL) {
        if (p->width != width || p->height != height || p->bits != bits) {
            jweak owner = p->owner;
            p->owner = NULL;
            forget(env, p);
            p->owner = owner;
            p->width = width;
            p->height = height;
            p->bits = bits;
            p->row_bytes = (width * bits + 7) / 8;
        }
        if (p->current == NULL) p->current = malloc((size_t) p->row_bytes * height);
        if (p->current != NULL) {
            for (int y = 0; y < height; y++) {
                convert(src + offset + (size_t) y * stride, p->current + (size_t) y * p->row_bytes, width);
            }
        }
    }
    pthread_mutex_unlock(&lock);
}

#define METHOD(name) Java_com_mivilin_rescuesdk_internal_streaming_screenstreaming_NativeScreenshotPacketizer_##name

JNIEXPORT void JNICALL METHOD(nativeOnNewScreenshot)(JNIEnv *env, jobject self, jobject buffer,
        jint width, jint height, jint stride, jint offset) {
    on_screenshot(env, self, buffer, width, height, stride, offset, 24, yuv_rgba_to_bgr24);
}

JNIEXPORT void JNICALL METHOD(nativeOnNewScreenshotMedium)(JNIEnv *env, jobject self, jobject buffer,
        jint width, jint height, jint stride, jint offset) {
    on_screenshot(env, self, buffer, width, height, stride, offset, 16, yuv_rgba_to_rgb555);
}

JNIEXPORT void JNICALL METHOD(nativeOnNewScreenshotLow)(JNIEnv *env, jobject self, jobject buffer,
        jint width, jint height, jint stride, jint offset) {
    on_screenshot(env, self, buffer, width, height, stride, offset, 8, yuv_rgba_to_bgr233);
}

JNIEXPORT void JNICALL METHOD(nativeOnNewScreenshotMono)(JNIEnv *env, jobject self, jobject buffer,
        jint width, jint height, jint stride, jint offset) {
    on_screenshot(env, self, buffer, width, height, stride, offset, 4, yuv_rgba_to_grey4);
}

/* Finds the bounding rectangle of the bytes that differ from the last frame handed out. */
JNIEXPORT jboolean JNICALL METHOD(nativeIsScreenChanged)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Packetizer *p = find(env, self, 0);
    jboolean changed = JNI_FALSE;
    if (p != NULL && p->current != NULL) {
        int first = -1, last = -1, top = -1, bottom = -1;
        for (int y = 0; y < p->height; y++) {
            const uint8_t *a = p->current + (size_t) y * p->row_bytes;
            const uint8_t *b = p->previous ? p->previous + (size_t) y * p->row_bytes : NULL;
            for (int x = 0; x < p->row_bytes; x++) {
                if (b == NULL || a[x] != b[x]) {
                    if (first < 0 || x < first) first = x;
                    if (x > last) last = x;
                    if (top < 0) top = y;
                    bottom = y + 1;
                }
            }
        }
        if (top >= 0) {
            p->left = first * 8 / p->bits;
            p->right = ((last + 1) * 8 + p->bits - 1) / p->bits;
            if (p->right > p->width) p->right = p->width;
            p->top = top;
            p->bottom = bottom;
            changed = JNI_TRUE;
        } else {
            p->left = p->right = p->top = p->bottom = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return changed;
}

static int delta_row_bytes(const Packetizer *p) {
    return ((p->right - p->left) * p->bits + 7) / 8;
}

JNIEXPORT jint JNICALL METHOD(nativeGetDeltaSize)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Packetizer *p = find(env, self, 0);
    jint size = p != NULL && p->right > p->left ? delta_row_bytes(p) * (p->bottom - p->top) : 0;
    pthread_mutex_unlock(&lock);
    return size;
}

/* Writes the delta's rows at the offset, sets the rectangle and makes this frame the reference. */
JNIEXPORT jint JNICALL METHOD(nativeCopyDeltasIntoBuffer)(JNIEnv *env, jobject self, jobject buffer,
        jint offset, jobject rect) {
    uint8_t *dst = (*env)->GetDirectBufferAddress(env, buffer);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    int left = 0, top = 0, right = 0, bottom = 0, written = 0;
    pthread_mutex_lock(&lock);
    Packetizer *p = find(env, self, 0);
    if (p != NULL && p->right > p->left && dst != NULL) {
        int row = delta_row_bytes(p);
        if (offset + (jlong) row * (p->bottom - p->top) <= capacity) {
            for (int y = p->top; y < p->bottom; y++, written += row) {
                memcpy(dst + offset + written, p->current + (size_t) y * p->row_bytes + p->left * p->bits / 8, row);
            }
            left = p->left; top = p->top; right = p->right; bottom = p->bottom;
            if (p->previous == NULL) p->previous = malloc((size_t) p->row_bytes * p->height);
            if (p->previous != NULL) memcpy(p->previous, p->current, (size_t) p->row_bytes * p->height);
            p->left = p->right = p->top = p->bottom = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->GetObjectClass(env, rect);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"), left);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"), top);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I"), right);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I"), bottom);
    (*env)->DeleteLocalRef(env, cls);
    return written;
}

JNIEXPORT void JNICALL METHOD(nativeDestroy)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Packetizer *p = find(env, self, 0);
    if (p != NULL) forget(env, p);
    pthread_mutex_unlock(&lock);
}
