package com.cs.decoder.videodecoder.inner

import android.media.MediaExtractor
import android.media.MediaFormat
import com.cs.decoder.videodecoder.function.getMime

/**
 * Opens a video file and selects its first video track. The format is read once and the same
 * instance is handed out every time, so changes made to it (the colour format) reach configure.
 */
class VideoAnalyze(private val path: String) {
    private val extractor: MediaExtractor by lazy {
        MediaExtractor().also { ex ->
            ex.setDataSource(path)
            ex.selectTrack(videoTrack(ex))
        }
    }
    private val format: MediaFormat by lazy { extractor.getTrackFormat(videoTrack(extractor)) }

    private fun videoTrack(ex: MediaExtractor): Int =
            (0 until ex.trackCount).firstOrNull { ex.getTrackFormat(it).getMime().startsWith("video/") }
                    ?: throw IllegalArgumentException("no video track in $path")

    fun getMediaFormat(): MediaFormat = format

    fun getMediaExtractor(): MediaExtractor = extractor

    fun release() {
        extractor.release()
    }
}
