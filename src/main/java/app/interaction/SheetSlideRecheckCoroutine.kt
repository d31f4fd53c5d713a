package app.interaction

import android.widget.RelativeLayout
import app.route.MapStateViewModel
import app.util.Log2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * # Notice
 *
 * What it does:
 * 1. Wait 300 ms, then cancel the current sheet countdown
 * 2. Read the layout's top position and save it into our position source (MapStateViewModel)
 */
internal suspend fun checkInTime(layout: RelativeLayout, positionSource: MapStateViewModel) {
    val interruptionResetCountdownMS = 300L

    delay(interruptionResetCountdownMS)

    Log2.debug(SheetCountdown.tag, "Sheet slide recheck")

    Log2.debug(SheetCountdown.tag, "check slide now")
    Log2.e(SheetCountdown.tag, "interruptCurrentCountdown")
    if (SheetCountdown.countdownJob?.isActive == true) {
        Log2.e(SheetCountdown.tag, "interruptCurrentCountdown cancel")
        SheetCountdown.countdownJob?.cancel()
    }

    /**
     * The position is written on the main thread.
     */
    withContext(Dispatchers.Main) {
        try {
            positionSource.sheetTopPosition().setValue(layout.top)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
