/*
 * Locks the drawer, then unlocks it 500 ms later unless another lock comes first. Both tasks are
 * posted through one lazily built Handler; the countdown is a GlobalScope coroutine whose Job is
 * stored so the next lock can cancel it.
 */
package app.drawerlock

import android.os.Handler
import app.util.Log2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This obejct's function:
 * 1. Lock the drawer
 * 2. Start countdown to unlock it
 */
object DrawerCloseLock {

    val tag = "DrawerCloseLock"
    /**
     * Handler() takes the Looper of the thread that first reads value.
     */
    private val handlerLazy = lazy { Handler() }
    private var countdownJob: Job? = null

    @JvmStatic
    @Synchronized
    fun lockAndStartCountdown() {
        Log2.debug(tag, "lockAndStartCountdown")
        this.lockNow()
        this.startCountdown()
    }

    private fun lockNow() {
        Log2.debug(tag, "lockNow")
        // A second lock restarts the wait: locks at 0 and 300 ms unlock near 800 ms.
        interruptCountdown()

        handlerLazy.value.post(LockDrawerTask)
    }

    fun interruptCountdown() {
        Log2.e(tag, "interruptCurrentCountdown")
        if (countdownJob?.isActive == true) {
            Log2.e(tag, "interruptCurrentCountdown cancel")
            countdownJob?.cancel()
        }
    }

    private fun startCountdown() {
        countdownJob = GlobalScope.launch {
            delay(500)
            Log2.debug(tag, "Drawer unlocking, no input")
            // a newer lock has started its own countdown: this one unlocks nothing
            synchronized(this@DrawerCloseLock) { if (countdownJob === coroutineContext[Job]) unlockNow() }
        }
    }

    private fun unlockNow() {
        Log2.debug(tag, "unlockNow")
        interruptCountdown()

        handlerLazy.value.post(UnlockDrawerTask)
    }
}
