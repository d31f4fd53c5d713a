/*
 * Unlocks the drawer and then the bottom sheet when run, mirroring LockDrawerTask with false in
 * place of true; caught exceptions are printed so they do not leave run.
 */
package app.drawerlock

import app.main.BottomSheetHolder
import app.navigation.NavigationInstanceHolder

/**
 * # Note:
 * This object exist to satisfy Handler.post(Runnable) argument
 * Used by DrawerCloseLock
 */
object UnlockDrawerTask: Runnable {

    override fun run() {
        try {
            (NavigationInstanceHolder.getInstance().navigation as BottomSheetHolder)
                .setDrawerLocked(false)
        } catch (e: Exception) {
            e.printStackTrace()
            // The sheet unlock runs only after the drawer unlock succeeds.
            return
        }

        try {
            (NavigationInstanceHolder.getInstance().navigation as BottomSheetHolder)
                .setSheetLocked(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
