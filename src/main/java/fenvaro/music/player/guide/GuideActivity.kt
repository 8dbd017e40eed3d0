/*
 * Walks a new user through four guide pages in a ViewPager2 and then opens MainActivity. onCreate
 * sets the window flags, inflates the binding, attaches the adapter, requests a collapsible banner
 * into blackBackground and registers the page callback. Each page selection runs
 * updateButtonVisibility and then showPage, which fill in the title, the description with a yellow
 * highlight, the dot indicator and the button label. The next button and the back key both end at
 * goToMainActivity, which stores user_first as false and starts MainActivity from the interstitial
 * callback. showBlackBackground is shared state: the banner failure listener clears it, and page
 * changes read it afterwards.
 */
package fenvaro.music.player.guide

import adapter.GuidePagerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import app.musicplayer.support.BannerAds
import app.musicplayer.support.SharedPrefs
import callback.BannerAdListener
import kx.music.equalizer.player.MainActivity
import kx.music.equalizer.player.pro.R
import databinding.ActivityGuideBinding

/**
 * 引导页,共4页,最后一页之后进入主页。
 */
class GuideActivity : AppCompatActivity() {

    /**
     * Cleared only when the banner fails; updateButtonVisibility reads it on pages 0 and 3.
     */
    private var showBlackBackground = true

    /**
     * Assigned in inflateBinding during onCreate; any access before that throws.
     */
    private lateinit var binding: ActivityGuideBinding

    // 每个点视图
    lateinit var point: List<View>

    /**
     * These three lists are indexed by page position, so they must keep the same length and order
     * as the adapter's pages; showPage throws an index error for any position past 3.
     */
    private val descriptionIds = arrayListOf(
        R.string.guide_mode_text1,
        R.string.guide_mode_text2,
        R.string.guide_mode_text3,
        R.string.guide_mode_text4
    )

    private val titleIds = arrayListOf(
        R.string.guide_mode1,
        R.string.guide_mode2,
        R.string.guide_mode3,
        R.string.guide_mode4
    )

    /**
     * Each highlight string is searched for inside the description at the same position.
     */
    private val highlightIds = arrayListOf(
        R.string.guide_mode1_text_yellow,
        R.string.guide_mode2_text_yellow,
        R.string.guide_mode3_text_yellow,
        R.string.guide_mode4_text_yellow
    )

    private fun loadBanner() {
        BannerAds.showCollapsibleBanner(
            this,
            binding.blackBackground,
            object : BannerAdListener {
                // The flag is set at once, while the view change goes through runOnUiThread so
                // that it runs on the main thread whichever thread calls this.
                override fun onAdFailed(errorMsg: String) {
                    showBlackBackground = false
                    runOnUiThread { binding.blackBackground.visibility = View.GONE }
                }
            }
        )
    }

    private fun setupViewPager() {
        val adapter = GuidePagerAdapter(this)
        binding.viewPager.adapter = adapter
        // Keeps all four pages alive alongside the current one.
        binding.viewPager.offscreenPageLimit = 4
    }

    private fun inflateBinding() {
        binding = ActivityGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun goToMainActivity() {
        // Stored before the interstitial is shown, so it does not depend on the ad callback.
        SharedPrefs.put(this, "user_first", false)
        BannerAds.showInterstitial(this) {
            // MainActivity is started only from the ad callback, and this activity then finishes.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun updateButtonVisibility(position: Int) {
        // Only the first and last pages show the banner container, and only while the banner has
        // not failed.
        if (position == 0 || position == 3) {
            if (showBlackBackground) {
                binding.blackBackground.visibility = View.VISIBLE
                binding.blackBackground.setBackgroundColor(Color.BLACK)
            } else {
                binding.blackBackground.visibility = View.GONE
            }
        } else {
            binding.blackBackground.visibility = View.GONE
        }
    }

    private fun showPage(position: Int) {
        val title = getString(titleIds[position])
        val description = getString(descriptionIds[position])
        val highlight = getString(highlightIds[position])
        val spannable = SpannableString(description)
        // Example: if the highlight occurs at index 10 with length 5, characters 10 to 14 turn
        // yellow, because end is exclusive; if it is not found, the description stays unstyled.
        val index = description.indexOf(highlight)
        if (index >= 0) {
            val end = index + highlight.length
            spannable.setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(resources, R.color.yellow, null)
                ),
                index,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.descriptionText.text = spannable
        binding.titleText.text = title
        // Rebuilt on every page change. Only the dot for the current position is visible, and
        // INVISIBLE keeps the space of the other dots.
        point = listOf(
            binding.point1,
            binding.point2,
            binding.point3,
            binding.point4
        )
        for (i in point.indices) {
            if (i == position) {
                point[i].visibility = View.VISIBLE
            } else {
                point[i].visibility = View.INVISIBLE
            }
        }
        // The last page shows the later label, because goToPage leaves the guide from there.
        if (position == 3) {
            binding.nextButton.text = getString(R.string.guide_later)
        } else {
            binding.nextButton.text = getString(R.string.scantrack_scan_btn_next)
        }
        binding.nextButton.setTextColor(
            ResourcesCompat.getColor(resources, R.color.key_background, null)
        )
    }

    private fun initPlaceholder() {
        // no-op
    }

    private fun bindListeners() {
        binding.nextButton.setOnClickListener(this::onNextClick)
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            updateButtonVisibility(position)
            showPage(position)
        }
    }

    private fun setupWindowFlags() {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Content is laid out behind the system bars, and both bars are hidden; sticky immersive
        // mode shows them only briefly after a swipe.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    private fun onNextClick(v: View) {
        goToPage(binding.viewPager.currentItem)
    }

    fun goToPage(currentPosition: Int) {
        // Example: from position 2 the pager moves to 3, and from 3 the guide ends.
        if (currentPosition < 3) {
            binding.viewPager.currentItem = currentPosition + 1
        } else {
            goToMainActivity()
        }
    }

    override fun onBackPressed() {
        val currentItem = binding.viewPager.currentItem
        // Back on the first or last page leaves the guide; on pages 1 and 2 it steps back one
        // page.
        if (currentItem == 0 || currentItem == descriptionIds.size - 1) {
            goToMainActivity()
        } else {
            binding.viewPager.currentItem = currentItem - 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are set before inflateBinding calls setContentView, and the binding must
        // exist before setupViewPager, loadBanner and bindListeners use it.
        setupWindowFlags()
        inflateBinding()
        setupViewPager()
        loadBanner()
        initPlaceholder()
        bindListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback registered in bindListeners, so the pager no longer calls into this
        // activity.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    companion object
}
