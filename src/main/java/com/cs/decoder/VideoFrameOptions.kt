/*
 * Turns builder settings and a video's MediaFormat into decode parameters. These are a time window
 * in microseconds, a sampling interval, a GIF frame delay, an expected frame count and an output
 * size. The Builder takes times in milliseconds and needs the format, so the window and rate are
 * capped by the video's own duration and fps. getGifOption then copies the results into a
 * GifEncodeOption.
 */
package com.cs.decoder

import android.media.MediaFormat
import android.util.Size

import com.cs.decoder.videodecoder.function.getDuration
import com.cs.decoder.videodecoder.function.getFps
import com.cs.decoder.videodecoder.function.getHeight
import com.cs.decoder.videodecoder.function.getRotation
import com.cs.decoder.videodecoder.function.getWidth
import com.cs.encoder.GifEncodeOption

import kotlin.math.max
import kotlin.math.min

/**
 * 解码的参数⚙
 * 包括要的宽高、时间、帧数
 */
class VideoFrameOptions private constructor() {

    var startUs = 0L
    var endUs = 0L
    var decodeDurationUs = 100_000L
    var gifDurationMs = 100L
    var requireFrameCount = 10_000
    var reverse = false
    lateinit var outSize: Size
    var frameCount = 0
    var rotate = 0

    fun getGifOption(): GifEncodeOption =
            GifEncodeOption().also {
                it.gifDelay = gifDurationMs.toInt()
                it.size = outSize
                // Caps the count derived from the window at requireFrameCount, the same limit the
                // decoder stops at.
                it.frameCount = min(frameCount, requireFrameCount)
                it.reverse = reverse
            }

    class Builder {
        var b_size: Size? = null
        var b_scale: Double = 1.0
        var b_start: Long = 0
        var b_end: Long = 15_000
        var b_fps: Int = 10
        var b_playSpeed: Double = 1.0

        fun build(format: MediaFormat): VideoFrameOptions {
            val dest = VideoFrameOptions()
            dest.startUs = max(0L, b_start * 1_000)
            dest.endUs = min(b_end * 1_000, format.getDuration())
            if (dest.startUs > dest.endUs)
                throw RuntimeException("起始时间${dest.startUs} 小于结束时间 ${dest.endUs}")
            // Sampling rate in video time: with b_fps 10, b_playSpeed 2.0 and a 30 fps source, fps
            // = min(5.0, 30) = 5. A frame is then taken every 200_000 µs, and sfps = 10 gives a
            // 100 ms GIF delay, so playback runs twice as fast.
            val fps = min(b_fps / b_playSpeed, format.getFps())
            val sfps = fps * b_playSpeed
            dest.decodeDurationUs = ((1000 * 1000 / fps).toLong())
            dest.gifDurationMs = ((1000 / sfps).toLong())
            (dest.endUs - dest.startUs).let { dest.frameCount = (it / dest.decodeDurationUs).toInt() }

            (b_size ?: Size(format.getWidth(), format.getHeight())).let {
                val rotation = format.getRotation()
                dest.rotate = format.getRotation()
                // For 90 or 270 rotation, width and height swap before scaling: 1920x1080 at scale
                // 0.5 becomes 540x960.
                if (rotation == 90 || rotation == 270) {
                    dest.outSize = Size((it.height * b_scale).toInt(), (it.width * b_scale).toInt())

                } else {
                    dest.outSize = Size((it.width * b_scale).toInt(), (it.height * b_scale).toInt())
                }

            }
            return dest
        }

    }

}
