package ui.video

import androidx.recyclerview.selection.SelectionTracker
import videomedia.MediaInfo

/** Which rows of a video list can be selected: every video, several at once. */
class VideoListSelectionConfig : SelectionTracker.SelectionPredicate<MediaInfo>() {
    override fun canSetStateForKey(key: MediaInfo, nextState: Boolean): Boolean = true

    override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean = position >= 0

    override fun canSelectMultiple(): Boolean = true
}
