package app.ui.compose

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs at most one session at a time; starting a new run cancels the previous one.
 */
@JvmInline
value class ConflatedRunner private constructor(
    private val slot: AtomicReference<Slot?>
) {

    constructor() : this(AtomicReference(null))

    val currentValue: Any?
        get() = slot.get()?.value

    suspend fun run(
        v: (CoroutineScope) -> Any?,
        block: suspend (Any?) -> Any?
    ): Any? =
        coroutineScope {
            val myJob = coroutineContext.job
            val myValue = v(this)
            val scheduled = Slot(myJob, myValue)

            // This run is published before the old one is cancelled, so a later run cancels this
            // one, not the stale one.
            val existing = slot.getAndSet(scheduled)
            // Joining waits for the previous block and its finally to finish before this block
            // starts.
            existing?.job?.cancelAndJoin() // cancel and join previous work

            try {
                block(scheduled.value)
            } finally {
                // Reset slot if we are still the active run
                slot.compareAndSet(scheduled, null)
            }
        }

    private class Slot(
        val job: Job,
        val value: Any?
    )
}
