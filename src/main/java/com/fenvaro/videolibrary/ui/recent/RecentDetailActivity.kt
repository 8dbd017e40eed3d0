/*
 * Shows recent videos in a fragment placed between a top bar and a bottom bar, with the window
 * drawn edge to edge. onCreate sets the window flags, then inflates the layout, creates the
 * fragment, registers inset listeners, commits the fragment into its container and wires the back
 * and delete buttons. The fragment reference created in initViews is later used by the delete
 * dialog and by onActivityResult, so initViews must run first. Deleting asks for confirmation,
 * then calls clearVideos and refreshVideos on the fragment.
 */
package com.fenvaro.videolibrary.ui.recent

import res.ResId
import res.StringRes
import databinding.ActivityRecentDetailBinding
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.fenvaro.music.base.net.utils.DisplayUtils as DpUtils

class RecentDetailActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentDetailActivity::class.java))
        }
    }

    private lateinit var binding: ActivityRecentDetailBinding
    private lateinit var recentDetailFragment: RecentVideoFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // The layout-fullscreen flag lets content draw behind the status bar, which is why the
        // bars' margins are set from insets below.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Order matters: initViews sets binding and recentDetailFragment, and the next two calls
        // read both, so calling them earlier would throw an uninitialized lateinit error.
        initViews()
        attachFragment()
        bindClickListeners()
    }

    private fun initViews() {
        binding = ActivityRecentDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A new fragment is built on every onCreate, and replace swaps out whatever fragment the
        // container already holds.
        recentDetailFragment = RecentVideoFragment.newInstance("recent", 4)
        applyWindowInsets()
    }

    private fun attachFragment() {
        commitFragment()
    }

    private fun commitFragment() {
        supportFragmentManager.beginTransaction()
            .replace(ResId.fragment_container, recentDetailFragment)
            .commit()
    }

    private fun applyWindowInsets() {
        // Below API 35 no listeners are registered, so both bars keep the margins from the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.topBar) { v, insets ->
            applyTopInsets(v, insets)
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomBar) { v, insets ->
            applyBottomInsets(v, insets)
        }
    }

    private fun applyTopInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = systemBars.top
        v.layoutParams = params
        // Returning CONSUMED stops these insets from being passed on to the bar's child views.
        return WindowInsetsCompat.CONSUMED
    }

    private fun applyBottomInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a 48 px navigation inset plus a 10 dp gap that converts to 30 px gives a 78
        // px bottom margin.
        params.bottomMargin = systemBars.bottom + DpUtils.dpToPx(this, 10f)
        v.layoutParams = params
        return WindowInsetsCompat.CONSUMED
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener { onCloseClick(it) }
        binding.deleteButton.setOnClickListener { showDeleteConfirm(it) }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun showDeleteConfirm(view: View) {
        AlertDialog.Builder(this)
            .setMessage(StringRes.recent_delete_tip)
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                onDeleteConfirmed(dialog, which)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, which ->
                onDeleteCancelled(dialog, which)
            }
            .create().show()
    }

    /**
     * clearVideos runs before refreshVideos, and the dialog is dismissed only after both calls
     * return.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        recentDetailFragment.clearVideos()
        recentDetailFragment.refreshVideos()
        dialog.dismiss()
    }

    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code reloads the fragment's view models, and any other result gets
        // just the super call.
        if (requestCode == 12306) {
            recentDetailFragment.reloadViewModels()
        }
    }
}
