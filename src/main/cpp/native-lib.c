/*
 * native-lib of com.brivaza.jpeglib.JpegPuzzleLib: writes one JPEG strip by strip with libjpeg, so that a very long
 * picture never has to be held whole in memory.
 *   start(quality, out, width, height, params)  opens `out`, starts the compressor; params[0..2] = context, FILE*, row
 *   writeBitmap(params[0], bitmap)               appends the bitmap's rows (read through Bitmap.getPixels)
 *   finish(params)                               ends the image, closes the file, frees everything
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <setjmp.h>
#include <stdint.h>
#include <jpeglib.h>

typedef struct {
    struct jpeg_compress_struct cinfo;
    struct jpeg_error_mgr jerr;
    jmp_buf jump;
    FILE *file;
    JSAMPLE *row;
} PuzzleContext;

static void on_error(j_common_ptr cinfo) {
    longjmp(((PuzzleContext *) cinfo->client_data)->jump, 1);
}

static void release(PuzzleContext *ctx) {
    jpeg_destroy_compress(&ctx->cinfo);
    if (ctx->file) fclose(ctx->file);
    free(ctx->row);
    free(ctx);
}

JNIEXPORT jint JNICALL Java_com_brivaza_jpeglib_JpegPuzzleLib_start(JNIEnv *env, jclass clazz, jint quality,
        jstring out, jint width, jint height, jlongArray params) {
    PuzzleContext *ctx = calloc(1, sizeof(PuzzleContext));
    const char *path = (*env)->GetStringUTFChars(env, out, NULL);
    ctx->file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, out, path);
    ctx->cinfo.err = jpeg_std_error(&ctx->jerr);
    ctx->jerr.error_exit = on_error;
    ctx->cinfo.client_data = ctx;
    jpeg_create_compress(&ctx->cinfo);
    if (ctx->file == NULL || width <= 0 || height <= 0 || setjmp(ctx->jump)) {
        release(ctx);
        return -1;
    }
    jpeg_stdio_dest(&ctx->cinfo, ctx->file);
    ctx->cinfo.image_width = width;
    ctx->cinfo.image_height = height;
    ctx->cinfo.input_components = 3;
    ctx->cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&ctx->cinfo);
    jpeg_set_quality(&ctx->cinfo, quality, TRUE);
    jpeg_start_compress(&ctx->cinfo, TRUE);
    ctx->row = calloc(width, 3);
    jlong handles[3] = {(jlong) (intptr_t) ctx, (jlong) (intptr_t) ctx->file, (jlong) (intptr_t) ctx->row};
    (*env)->SetLongArrayRegion(env, params, 0, 3, handles);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brivaza_jpeglib_JpegPuzzleLib_writeBitmap(JNIEnv *env, jclass clazz, jlong handle,
        jobject bitmap) {
    PuzzleContext *ctx = (PuzzleContext *) (intptr_t) handle;
    if (ctx == NULL || bitmap == NULL) return -1;
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jint width = (jint) ctx->cinfo.image_width;
    jint copy = w < width ? w : width;
    jintArray line = (*env)->NewIntArray(env, w);
    jint *argb = malloc(sizeof(jint) * w);
    if (setjmp(ctx->jump)) {
        free(argb);
        return -1;
    }
    memset(ctx->row, 0, (size_t) width * 3);
    for (jint y = 0; y < h && ctx->cinfo.next_scanline < ctx->cinfo.image_height; y++) {
        (*env)->CallVoidMethod(env, bitmap, getPixels, line, 0, w, 0, y, w, 1);
        (*env)->GetIntArrayRegion(env, line, 0, w, argb);
        for (jint x = 0; x < copy; x++) {
            ctx->row[x * 3] = (JSAMPLE) ((argb[x] >> 16) & 0xff);
            ctx->row[x * 3 + 1] = (JSAMPLE) ((argb[x] >> 8) & 0xff);
            ctx->row[x * 3 + 2] = (JSAMPLE) (argb[x] & 0xff);
        }
        JSAMPROW rows[1] = {ctx->row};
        jpeg_write_scanlines(&ctx->cinfo, rows, 1);
    }
    free(argb);
    (*env)->DeleteLocalRef(env, line);
    return 0;
}

JNIEXPORT void JNICALL Java_com_brivaza_jpeglib_JpegPuzzleLib_finish(JNIEnv *env, jclass clazz, jlongArray params) {
    jlong handles[3];
    (*env)->GetLongArrayRegion(env, params, 0, 3, handles);
    PuzzleContext *ctx = (PuzzleContext *) (intptr_t) handles[0];
    if (ctx == NULL) return;
    if (!setjmp(ctx->jump)) {
        /* rows the strips did not fill stay black, so that the file is a whole JPEG */
        memset(ctx->row, 0, ctx->cinfo.image_width * 3);
        JSAMPROW rows[1] = {ctx->row};
        while (ctx->cinfo.next_scanline < ctx->cinfo.image_height) jpeg_write_scanlines(&ctx->cinfo, rows, 1);
        jpeg_finish_compress(&ctx->cinfo);
    }
    release(ctx);
    memset(handles, 0, sizeof(handles));
    (*env)->SetLongArrayRegion(env, params, 0, 3, handles);
}
