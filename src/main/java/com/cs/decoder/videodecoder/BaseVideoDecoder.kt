/*
 * Runs a MediaCodec decode loop over one video source on a single background thread and posts
 * results to the main thread. getFrames queues a Runnable that resets and configures the codec
 * with a subclass-supplied Surface, seeks to the sync frame at or before startUs, then alternates
 * feeding samples and draining output. Output is thinned to one frame per decodeDurationUs inside
 * the window and handed to the subclass's render. Each non-null frame goes to listener.success,
 * and complete always follows, after fail if an error escaped. Runs are serialized through lock
 * and the decoding flag.
 */
package com.cs.decoder.videodecoder

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface

import com.cs.core.GifFrame
import com.cs.decoder.Decoder
import com.cs.decoder.FrameListener
import com.cs.decoder.VideoFrameOptions
import com.cs.decoder.videodecoder.function.dequeueValidInputBuffer
import com.cs.decoder.videodecoder.function.getMime
import com.cs.decoder.videodecoder.function.isSupportColorFormat
import com.cs.decoder.videodecoder.inner.VideoAnalyze

import java.util.concurrent.Executors

internal abstract class BaseVideoDecoder(
        private val dataSource: String
) : Decoder<MediaFormat> {
    private val TAG = javaClass.name
    /**
     * Used as the timeout for both dequeue calls; MediaCodec reads it in microseconds, so each
     * wait lasts up to 2_000 µs.
     */
    private val DEF_TIME_OUT = 2_000L
    private val defDecoderColorFormat = CodecCapabilities.COLOR_FormatYUV420Flexible
    val videoAnalyze by lazy { VideoAnalyze(dataSource) }
    private val thread by lazy { Executors.newSingleThreadExecutor() }
    val lock = Object()
    private var decoding = false
    protected val decoder: MediaCodec

    init {
        Log.e(TAG, "create $TAG")
        val mediaFormat = videoAnalyze.getMediaFormat()
        decoder = MediaCodec.createDecoderByType(mediaFormat.getMime())
        val decoderCapabilities = decoder.codecInfo.getCapabilitiesForType(mediaFormat.getMime())
        // Construction throws unless the codec advertises flexible YUV 420 output; the format
        // returned here then has that color format set.
        if (!decoderCapabilities.isSupportColorFormat(defDecoderColorFormat)) {
            throw RuntimeException("this mobile not support YUV 420 Color Format")
        }
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, defDecoderColorFormat)
    }

    override fun getSouceInfo(): MediaFormat = videoAnalyze.getMediaFormat()

    var mainHandler: Handler = Handler(Looper.getMainLooper())
    private var isStarted = false
    private val info by lazy { MediaCodec.BufferInfo() }
    fun runmain(f: () -> Unit) {
        mainHandler.post {
            f()
        }
    }

    override fun getFrames(optionsVideo: VideoFrameOptions, l: FrameListener):Boolean {
        thread.submit(DecoderFramesCallable(optionsVideo, l))
        return true
    }

    @Synchronized
    private fun prepareCodec(optionsVideo: VideoFrameOptions) {
        try {
            // Reset returns the codec to the uninitialized state so it can be configured again for
            // each request; exceptions here are printed and not rethrown.
            decoder.reset()
            decoder.configure(videoAnalyze.getMediaFormat(), createSurface(optionsVideo), null, 0)
            decoder.start()
            isStarted = true
            Log.e(javaClass.name, "decoder start")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    abstract fun createSurface(options: VideoFrameOptions): Surface?

    abstract fun render(
            options: VideoFrameOptions,
            bufferId: Int,
            frameIndex: Int,
            frameTime: Long
    ): GifFrame?

    override fun release() {
        decoder.release()
        videoAnalyze.release()
    }

    internal inner class DecoderFramesCallable(
            private val optionsVideo: VideoFrameOptions,
            private val listener: FrameListener
    ) : Runnable {

        /**
         * Starts at Long.MIN_VALUE so the spacing check in tryDecode passes for the first frame;
         * adding decodeDurationUs to it does not overflow.
         */
        var lastFrameTimeUs = Long.MIN_VALUE

        override fun run() {
            synchronized(lock) {
                try {
                    // Waits while another run holds the decoding flag, which is cleared in finally
                    // whether decode succeeds or throws.
                    while (decoding) {
                        lock.wait()
                    }
                    decoding = true
                    decode()
                } catch (e: Throwable) {
                    runmain { listener.fail(e) }
                } finally {
                    decoding = false
                    // complete is posted even after fail, with the number of frames rendered so
                    // far.
                    runmain { listener.complete(bitmapIndex) }
                }
            }
        }

        fun decode() {
            var done = false
            var inputEnded = false

            this@BaseVideoDecoder.prepareCodec(optionsVideo)

            // Seeking to the previous sync frame lets the codec start from a key frame; frames
            // before startUs that come out of it are dropped in tryDecode.
            videoAnalyze.getMediaExtractor().seekTo(optionsVideo.startUs,
                                                    MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

            // Keep feeding input until it ends, and draining output until done
            while (!done) {
                if (!inputEnded) {
                    inputEnded = this.read()
                }
                done = tryDecode()
            }
        }

        var bitmapIndex = 0
        fun tryDecode(): Boolean {
            var outputIndex = decoder.dequeueOutputBuffer(info, DEF_TIME_OUT)
            Log.e(TAG, outputIndex.toString())
            // Negative indices such as try-again-later or a format change carry no frame, so the
            // loop just reads and dequeues again.
            if (outputIndex < 0) {
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val newFormat = decoder.outputFormat
                    Log.d(TAG, "decoder output format changed: $newFormat")
                }
                return false
            }

            var done = false
            val endOfStream = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0

            // Reaching endUs or the end of the stream ends the loop after this buffer, whether it
            // is kept or dropped.
            val timeOut = endOfStream || optionsVideo.endUs <= info.presentationTimeUs

            // Skip empty buffers, frames before startUs (decoded from the sync frame before it) and
            // frames closer than decodeDurationUs to the last kept one
            if (info.size == 0 || info.presentationTimeUs < optionsVideo.startUs
                    || info.presentationTimeUs < lastFrameTimeUs + optionsVideo.decodeDurationUs) {
                // With decodeDurationUs 100_000 and a frame kept at 1_000_000, buffers at
                // 1_033_333 and 1_066_666 are released here unrendered, and 1_100_000 is kept.
                decoder.releaseOutputBuffer(outputIndex, false)
                done = timeOut
            } else {
                // This branch does not release the buffer, so handling it is left to render;
                // bitmapIndex is the index the new frame gets.
                val gifFrame = render(optionsVideo,
                                      outputIndex,
                                      bitmapIndex,
                                      info.presentationTimeUs)
                if (gifFrame != null) {
                    bitmapIndex++
                    lastFrameTimeUs = info.presentationTimeUs
                    done = timeOut || bitmapIndex >= optionsVideo.requireFrameCount
                    runmain {
                        Log.e("VideoDecoder", "解码完成第${gifFrame.frameIndex()}, bitmap=${gifFrame}")
                        listener.success(gifFrame)
                    }

                } else {
                    // A null render advances neither bitmapIndex nor lastFrameTimeUs, so the next
                    // buffer is still compared against the last kept frame.
                    done = timeOut
                }
            }

            return done

        }


        fun read(): Boolean {
            // When no buffer comes back, nothing is read and the method returns false, so feeding
            // continues.
            dequeueValidInputBuffer(this@BaseVideoDecoder.decoder, DEF_TIME_OUT)
                    .let { (index, buffer) ->
                        if (buffer != null) {
                            val size = videoAnalyze.getMediaExtractor().readSampleData(buffer, 0)
                            // A negative size means the extractor has no more samples. An empty
                            // buffer flagged end of stream is queued, and returning true stops
                            // further reads.
                            if (size < 0) {
                                this@BaseVideoDecoder.decoder.queueInputBuffer(index,
                                                                               0,
                                                                               0,
                                                                               0,
                                                                               MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                Log.e(TAG, "read end")
                                return true
                            } else {
                                // Each sample is queued with the extractor's timestamp, which
                                // comes back as presentationTimeUs on output; then the extractor
                                // advances.
                                val chunkPTime =
                                        videoAnalyze.getMediaExtractor().sampleTime
                                this@BaseVideoDecoder.decoder.queueInputBuffer(index,
                                                                               0,
                                                                               size,
                                                                               chunkPTime,
                                                                               0)
                                videoAnalyze.getMediaExtractor().advance()
                            }
                        }
                    }

            return false
        }

    }

}
