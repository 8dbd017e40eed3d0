package com.fenvaro.videolibrary.ui

/** The screen around a video list: its title, and whether pull-to-refresh may start. */
interface OnUpdateUIListener {
    fun onUpdateScrollState(enabled: Boolean)

    fun onUpdateTitle(title: String)
}
