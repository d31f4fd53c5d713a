/*
 * Tracks whether 300 ms have passed since the latest interaction. Each onInteraction replaces
 * countdownJob with a new GlobalScope coroutine, which isCountdownFinished then reads; older jobs
 * are left running but no longer consulted.
 */
package app.interaction

import android.os.Handler
import app.util.Log2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InteractionHandler {
    private var countdownJob: Job? = null
    private val tag = InteractionHandler::class.java.simpleName
    private val handlerLazy = lazy { Handler() }


    /**
     * True before any interaction, or once the latest job has completed or been cancelled.
     */
    fun isCountdownFinished(): Boolean {
        return if (countdownJob == null) {
            true
        } else {
            countdownJob!!.isCompleted || countdownJob!!.isCancelled
        }
    }

    /**
     * Starts a 300 ms countdown; until it has run out, isCountdownFinished() returns false.
     */
    fun onInteraction() {
        Log2.debug(tag, "onEvent")

        handlerLazy.value.toString() // preload the handler

        this.countdownJob = GlobalScope.launch {
            val interruptionResetCountdownMS = 300L
            delay(interruptionResetCountdownMS)

            Log2.debug(tag, "startInteractionBlock")
            // The job cancels itself as its body ends, so it finishes cancelled;
            // isCountdownFinished accepts either state.
            interruptCurrentCountdown(coroutineContext[Job])
        }
    }

    private fun interruptCurrentCountdown(job: Job?) {
        Log2.e(tag, "interruptCurrentCountdown")
        if (job?.isActive == true) {
            Log2.e(tag, "interruptCurrentCountdown cancel")
            job.cancel()
        }
    }
}
