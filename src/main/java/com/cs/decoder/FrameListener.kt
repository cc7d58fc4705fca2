/*
 * Callback that receives each decoded frame, the final count, or a failure.
 */
package com.cs.decoder

import com.cs.core.GifFrame

interface FrameListener {
    fun success(bitmap: GifFrame)
    fun complete(count:Int)
    fun fail(t: Throwable)
}
