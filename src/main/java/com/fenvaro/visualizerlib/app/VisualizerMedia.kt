package com.fenvaro.visualizerlib.app

/**
 * The visualizer's shared state, set up once at start.
 */
class VisualizerMedia private constructor() {
    var initialized = false
        private set

    fun init() {
        initialized = true
    }

    companion object {
        private val instance = VisualizerMedia()

        fun getInstance(): VisualizerMedia = instance
    }
}
