/*
 * Plays a text GIF preview by advancing a play-time clock on a main-thread Handler and letting
 * GifDrawer render the frame for that time. Setting mGifTextBean hands the bean to the drawer,
 * then starts playback after a post. Each tick adds the frame interval, reschedules itself and
 * invalidates the view. reset rewinds the clock to zero and restarts playback.
 */
package com.melladex.textaddsticker.views

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View

import com.melladex.textaddsticker.bean.GifTextBean
import com.melladex.textaddsticker.model.encode.GifDrawer

class GifView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    private var refresh_interval = 16L
    var animation_play_time = 0L

    private val gifDrawer = GifDrawer()

    var mGifTextBean:GifTextBean? = null
        set(value) {
            // Assigning null is ignored, so the last bean keeps playing.
            if (value == null) return
            field = value
            post {
                gifDrawer.mGifTextBean = value
                invalidate()
                play()
            }
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        if (mGifTextBean == null) return
        gifDrawer.draw(canvas, animation_play_time)
    }

    fun reset() {
        animation_play_time = 0L
        invalidate()
        play()
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val bean = mGifTextBean ?: return
            animation_play_time += refresh_interval
            // Past the duration, play time starts over at 0 when looping and ticks keep being
            // rescheduled; otherwise it is clamped to duration and pending ticks are dropped.
            if (animation_play_time > bean.duration) {
                animation_play_time = if (loop_animation) 0L else bean.duration
                if (loop_animation) sendEmptyMessageDelayed(10086, refresh_interval)
                else removeMessages(10086)
            } else {
                sendEmptyMessageDelayed(10086, refresh_interval)
            }
            invalidate()
        }
    }


    var loop_animation = false

    private fun play() {
        val data = mGifTextBean ?: return
        // Without convert the clock does not start, although the view was still invalidated and
        // draws at the current time.
        if (data.convert == null) return
        loop_animation = data.loop_animation
        // This is integer division in milliseconds. For example, fps 25 gives 40 ms per tick, and
        // fps 30 gives 33.
        refresh_interval = 1000L / data.fps
        // Dropping any pending tick first keeps a single tick chain running, so repeated play
        // calls do not speed up the clock.
        handler.removeMessages(10086)
        handler.sendEmptyMessage(10086)
    }

}
