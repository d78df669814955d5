// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif): see AnimationListener.kt.
package pl.droidsonroids.gif

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper

/**
 * Shows the first frame of a GIF resource and runs from the start: each time the sum of the
 * frames' delays has passed, the listeners hear of the finished loop, until stop().
 */
class GifDrawable private constructor(res: Resources, gif: ByteArray) :
        BitmapDrawable(res, BitmapFactory.decodeByteArray(gif, 0, gif.size)) {

    constructor(res: Resources, id: Int) : this(res, res.openRawResource(id).use { it.readBytes() })

    private val listeners = mutableListOf<AnimationListener>()
    private val handler = Handler(Looper.getMainLooper())
    private val loopDuration = loopDuration(gif)
    private var loopNumber = 0
    private val loop = object : Runnable {
        override fun run() {
            loopNumber++
            handler.postDelayed(this, loopDuration)
            listeners.toList().forEach { it.onAnimationCompleted(loopNumber) }
        }
    }

    init {
        handler.postDelayed(loop, loopDuration)
    }

    fun addAnimationListener(listener: AnimationListener) {
        listeners.add(listener)
    }

    fun stop() {
        handler.removeCallbacks(loop)
    }

    private companion object {
        /** Sums the delays of the GIF's graphic control extensions, in ms (at least 10 ms a frame). */
        fun loopDuration(gif: ByteArray): Long {
            fun u8(i: Int) = gif[i].toInt() and 0xff
            fun skipSubBlocks(start: Int): Int {
                var i = start
                while (u8(i) != 0) i += u8(i) + 1
                return i + 1
            }
            fun colorTableSize(flags: Int) = if (flags and 0x80 != 0) 3 shl ((flags and 7) + 1) else 0

            var total = 0L
            var i = 13 + colorTableSize(u8(10))
            while (i < gif.size && u8(i) != 0x3b) {
                if (u8(i) == 0x21) {
                    if (u8(i + 1) == 0xf9) total += maxOf(u8(i + 4) or (u8(i + 5) shl 8), 1) * 10L
                    i = skipSubBlocks(i + 2)
                } else {
                    i = skipSubBlocks(i + 11 + colorTableSize(u8(i + 9)))
                }
            }
            return maxOf(total, 10L)
        }
    }
}
