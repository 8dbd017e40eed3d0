package bridge

import cutter.ModuleBridge
import java.util.concurrent.atomic.AtomicReference

/**
 * Hands the cutter screens the app's module bridge; the app sets the factory at start, and
 * without one the screens run with no bridge.
 */
object ModuleBridgeHolder {
    @JvmField
    val instance = AtomicReference(Factory { null })

    fun interface Factory {
        fun create(): ModuleBridge?
    }
}
