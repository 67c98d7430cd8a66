/*
 * Counts down a fixed delay on the main thread, can be paused and resumed while keeping the time
 * already run, and calls the listener when the delay ends. Every state change goes through the
 * private runOnUIThread, so calls made off the main thread take effect later. The usual order is
 * resume to start, pause and resume as needed, and reset before using it again after FINISH.
 */
package com.lormeren.smartads.common

import android.os.Handler
import android.os.Looper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import java.util.TimerTask

class StateConsciousTimer(
    private val timeDelayInMillis: Long,
    val logger: SmartAdsLogger = DefaultLogger(StateConsciousTimer::class.simpleName)
) {

    enum class Status {
        READY,
        RUNNING,
        PAUSED,
        FINISH,
    }

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }

    var status: Status = Status.READY
        private set

    private var handler: Handler? = null

    private var lastStartTime: Long = 0
    private var totalElapsedTime: Long = 0
    var listener: ConsciousTimerListener? = null

    init {
        reset()
    }

    fun reset() {
        runOnUIThread {
            handler?.let {
                it.removeCallbacksAndMessages(null)
                handler = null
            }

            // The handler is built while on the main thread, so it posts to the main looper.
            handler = Handler()
            lastStartTime = 0
            totalElapsedTime = 0
            status = Status.READY
        }
    }

    fun pause() {
        runOnUIThread {
            if (status == Status.RUNNING) {
                handler?.let {
                    it.removeCallbacksAndMessages(null)
                    totalElapsedTime += (System.currentTimeMillis() - lastStartTime)
                    status = Status.PAUSED
                }

                handler = null
            }
        }
    }

    fun resume() {
        runOnUIThread {
            // A finished timer stays finished until reset; from READY the handler made by reset is
            // reused.
            if (status == Status.RUNNING || status == Status.FINISH) {
                return@runOnUIThread
            }

            if (status == Status.PAUSED) {
                handler = Handler()
            }

            // Only the remaining time is posted: with a 30000 ms delay paused after 10000 ms, the
            // task is posted for 20000 ms.
            lastStartTime = System.currentTimeMillis()
            handler?.let {
                it.postDelayed(
                    OnTimerFinishTask(),
                    (timeDelayInMillis - totalElapsedTime)
                )
                status = Status.RUNNING
            }
        }
    }

    private fun runOnUIThread(code: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) code() else Handler(Looper.getMainLooper()).post { code() }
    }

    val remainingToFinish: Long
        get() = when (status) {
            Status.READY -> timeDelayInMillis
            Status.RUNNING -> timeDelayInMillis - (totalElapsedTime + (System.currentTimeMillis() - lastStartTime))
            Status.PAUSED -> timeDelayInMillis - totalElapsedTime
            Status.FINISH -> 0
        }

    /**
     * Posted to the handler as a plain Runnable, so it runs on the main thread; it clears the
     * counters before notifying the listener.
     */
    private inner class OnTimerFinishTask : TimerTask() {
        override fun run() {
            status = Status.FINISH
            lastStartTime = 0
            totalElapsedTime = 0
            listener?.onTimerFinished()
        }
    }
}
