/*
 * Locks the navigation drawer and then the bottom sheet when run, each step casting the held
 * navigation instance to BottomSheetHolder afresh; failures are printed, not thrown.
 */
package app.drawerlock

import app.main.BottomSheetHolder
import app.navigation.NavigationInstanceHolder

/**
 * # Note:
 * This object exist to satisfy Handler.post(Runnable) argument
 * Used by DrawerCloseLock
 */
object LockDrawerTask: Runnable {
    override fun run() {
        try {
            (NavigationInstanceHolder.getInstance().navigation as BottomSheetHolder)
                .setDrawerLocked(true)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed drawer lock skips the sheet lock entirely.
            return
        }

        try {
            (NavigationInstanceHolder.getInstance().navigation as BottomSheetHolder)
                .setSheetLocked(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
