package com.cs.decoder.videodecoder.function

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import java.nio.ByteBuffer

/** Track duration in microseconds. */
fun MediaFormat.getDuration(): Long = getLong(MediaFormat.KEY_DURATION)

/** Frame rate of the track (stored as int or float); a track without one puts no cap on the rate. */
fun MediaFormat.getFps(): Double {
    if (!containsKey(MediaFormat.KEY_FRAME_RATE)) return Double.MAX_VALUE
    return try {
        getInteger(MediaFormat.KEY_FRAME_RATE).toDouble()
    } catch (e: ClassCastException) {
        getFloat(MediaFormat.KEY_FRAME_RATE).toDouble()
    }
}

fun MediaFormat.getWidth(): Int = getInteger(MediaFormat.KEY_WIDTH)

fun MediaFormat.getHeight(): Int = getInteger(MediaFormat.KEY_HEIGHT)

/** Clockwise rotation in degrees ("rotation-degrees"), 0 when the track has none. */
fun MediaFormat.getRotation(): Int =
        if (containsKey(KEY_ROTATION)) getInteger(KEY_ROTATION) else 0

fun MediaFormat.getMime(): String = getString(MediaFormat.KEY_MIME) ?: ""

fun CodecCapabilities.isSupportColorFormat(colorFormat: Int): Boolean =
        colorFormats.contains(colorFormat)

/**
 * Dequeues an input buffer: (index, buffer), the buffer null when none came free within timeoutUs.
 */
fun dequeueValidInputBuffer(codec: MediaCodec, timeoutUs: Long): Pair<Int, ByteBuffer?> {
    val index = codec.dequeueInputBuffer(timeoutUs)
    return if (index >= 0) Pair(index, codec.getInputBuffer(index)) else Pair(index, null)
}

/** MediaFormat.KEY_ROTATION, a constant only from API 23. */
private const val KEY_ROTATION = "rotation-degrees"
