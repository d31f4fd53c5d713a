/*
 * Shared tag, Handler and countdown Job; checkInTime cancels that Job.
 */
package app.interaction

import android.os.Handler
import kotlinx.coroutines.Job

internal object SheetCountdown {
    val tag = "SheetCountdown"
    val handlerLazy = lazy { Handler() }
    var countdownJob: Job? = null
}
