/*
 * Runs one shared floating lyric window over other apps. bind supplies the player and register
 * supplies the listener. The first setDisplayEnabled call inflates the window, adds it through the
 * WindowManager and starts a main-thread ticker that feeds the player's position to the lyric
 * view. The lock button makes the window ignore touches and hides its buttons, and stop undoes
 * that. The close button or release removes the window and stops the ticker.
 */
package service

import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.fenvaro.lyriclibrary.view.TwoLyricView
import info.MusicInfoProvider
import kx.music.equalizer.player.pro.R

/**
 * The floating lyric window: a TwoLyricView over other apps (it follows VisualizerModes) that moves
 * along with the bound player's position. Its buttons lock it or close it.
 */
class LyricService private constructor() {

    /** Told when the floating lyric window shows or goes. */
    interface LyricListener {
        fun onDisplayChanged(shown: Boolean)
    }

    private var provider: MusicInfoProvider? = null
    private var listener: LyricListener? = null
    private var windowManager: WindowManager? = null
    private var window: View? = null
    private var params: WindowManager.LayoutParams? = null
    private val handler = Handler(Looper.getMainLooper())

    // Moves the lyric along with the player while the window shows.
    private val ticker = object : Runnable {
        override fun run() {
            // With no window or no lyric view, the ticker returns without reposting itself, which
            // ends the loop after release. A missing provider only skips the update.
            val lyricView = window?.findViewById<TwoLyricView>(R.id.lyric_window_lyric) ?: return
            provider?.let { lyricView.updateTime(it.playbackPosition, it.totalDuration) }
            // Reposts every 100 ms, which gives about ten position updates a second.
            handler.postDelayed(this, 100)
        }
    }

    fun bind(provider: MusicInfoProvider) {
        this.provider = provider
    }

    /** Shows the window (once); a locked window lets touches through and hides its buttons. */
    fun setDisplayEnabled(context: Context, locked: Boolean) {
        // Only the first call builds the window; later calls only change the lock.
        if (window == null) {
            val appContext = context.applicationContext
            val view = LayoutInflater.from(appContext).inflate(R.layout.lyric_window, null)
            view.findViewById<View>(R.id.lyric_window_lock)!!.setOnClickListener {
                provider?.onLyricWindowLocked()
                setLocked(true)
            }
            view.findViewById<View>(R.id.lyric_window_close)!!.setOnClickListener {
                provider?.onLyricWindowClosed()
                release()
            }
            // API 26 and up require TYPE_APPLICATION_OVERLAY for windows over other apps; older
            // releases use the deprecated TYPE_PHONE.
            @Suppress("DEPRECATION")
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath. The window
            // spans the full width, wraps its height and is pinned to the top by the gravity
            // below.
            val lp = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            )
            lp.gravity = Gravity.TOP
            val wm = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(view, lp)
            windowManager = wm
            params = lp
            window = view
            handler.post(ticker)
            listener?.onDisplayChanged(true)
        }
        setLocked(locked)
    }

    /** Ends the lock: the window takes touches again. */
    fun stop() {
        setLocked(false)
    }

    /** Takes the window away. */
    fun release() {
        // A second call finds window null and returns, so the listener hears false once per shown
        // window.
        val view = window ?: return
        handler.removeCallbacks(ticker)
        windowManager?.removeView(view)
        window = null
        listener?.onDisplayChanged(false)
    }

    private fun setLocked(locked: Boolean) {
        val view = window ?: return
        val lp = params ?: return
        val touch = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        // Only the FLAG_NOT_TOUCHABLE bit changes, and FLAG_NOT_FOCUSABLE stays set. When locked,
        // flags become NOT_FOCUSABLE or NOT_TOUCHABLE; when unlocked, just that one bit is
        // cleared.
        lp.flags = if (locked) lp.flags or touch else lp.flags and touch.inv()
        view.findViewById<View>(R.id.lyric_window_buttons)!!.visibility = if (locked) View.GONE else View.VISIBLE
        // The flag change takes effect only once updateViewLayout hands the edited params to the
        // window manager.
        windowManager?.updateViewLayout(view, lp)
    }

    companion object {
        private val instance = LyricService()

        @JvmStatic
        fun getInstance(): LyricService = instance

        @JvmStatic
        fun register(application: Application, listener: LyricListener) {
            instance.listener = listener
        }
    }
}
