package audio

import android.app.Activity
import com.fenvaro.video.ui.widget.player.PlayerUtils

/** Readies the video player to play a video's sound alone, in the background. */
object AudioPlayHelper {
    fun init(activity: Activity) {
        PlayerUtils.getInstance(activity).setBackgroundPlay(true)
    }
}
