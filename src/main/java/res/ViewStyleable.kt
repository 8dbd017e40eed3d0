/*
 * Gives the lyric views their styleable attribute arrays and the indexes into them. Each IntArray
 * is what obtainStyledAttributes takes, and each other value is a position in the TypedArray it
 * returns.
 */
package res

import kx.music.equalizer.player.pro.R

/** Attributes of the lyric views (LyricView2, TwoLyricView). */
object ViewStyleable {
    val lyricView: IntArray = R.styleable.LyricView
    val paddingLeft = R.styleable.LyricView_lrcPaddingLeft
    val paddingRight = R.styleable.LyricView_lrcPaddingRight
    val padding = R.styleable.LyricView_lrcPadding
    val dividerHeight = R.styleable.LyricView_lrcDividerHeight
    val defaultSize = R.styleable.LyricView_lrcDefaultSize
    val defaultColor = R.styleable.LyricView_lrcDefaultColor
    val currentSize = R.styleable.LyricView_lrcCurrentSize
    val currentNormalColor = R.styleable.LyricView_lrcCurrentNormalColor
    val currentLightColor = R.styleable.LyricView_lrcCurrentLightColor
    val emptyColor = R.styleable.LyricView_lrcEmptyColor
    val emptyText = R.styleable.LyricView_lrcEmptyText
    val loadingText = R.styleable.LyricView_lrcLoadingText
    val gravity = R.styleable.LyricView_lrcGravity
    val autoLoad = R.styleable.LyricView_lrcAutoLoad

    /**
     * The TwoLyricView_ indexes below point into this array, not into lyricView, so each index is
     * read only from the TypedArray built from its own array.
     */
    val TwoLyricView: IntArray = R.styleable.TwoLyricView
    val TwoLyricView_maxLine = R.styleable.TwoLyricView_lrcMaxLine
    val TwoLyricView_outline = R.styleable.TwoLyricView_lrcOutline
    val TwoLyricView_bold = R.styleable.TwoLyricView_lrcBold
}
