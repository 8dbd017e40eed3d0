package model

import android.text.StaticLayout

/** The laid-out text of one lyric line. */
class LrcLineLayout(val layout: StaticLayout)
