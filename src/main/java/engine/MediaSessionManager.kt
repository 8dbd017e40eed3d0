package engine

import android.app.Application

/**
 * The visualizer's shared state, set up once at start: the names of its OpenGL visualizers, in
 * mode order. The names are fixed, so they are there before init.
 */
class MediaSessionManager private constructor() {
    @JvmField
    val visualizerNames = arrayOf("NORMAL", "LIQUID", "SPIN", "PARTICLE", "PARTICE_IMMERSIVE", "SPECTRUM2",
        "LIQUIE_POWER_SAVER", "COLOR_WAVES")

    var initialized = false
        private set

    fun init(application: Application) {
        initialized = true
    }

    companion object {
        private val instance = MediaSessionManager()

        @JvmStatic
        fun getInstance(): MediaSessionManager = instance

        @JvmStatic
        fun release() {
            instance.initialized = false
        }
    }
}
