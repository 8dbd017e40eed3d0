package listener

/** A tap on a lyric view; hasLyric tells whether it shows lyric lines. */
fun interface OnPlayClickListener {
    fun onPlayClick(hasLyric: Boolean)
}
