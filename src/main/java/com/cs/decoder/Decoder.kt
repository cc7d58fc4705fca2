/*
 * Contract for a decoder that delivers frames asynchronously and exposes source info.
 */
package com.cs.decoder

interface Decoder<T> {

    fun getFrames(optionsVideo: VideoFrameOptions, l: FrameListener):Boolean

    fun release()

    fun getSouceInfo():T
}
