/*
 * Opens a search screen that can cover local sources, network sources or both. start packs two
 * flags into the launching intent, and onCreate styles the window, inflates the layout and then
 * shows SearchFragment2 built from those flags. The extra keys written in start must match the
 * ones read in showSearchFragment, or the flags are silently lost.
 */
package com.fenvaro.music.base.net.ui.search

import androidx.core.content.res.ResourcesCompat
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import res.ResourceColors
import res.ViewIds
import ui.binding.ActivitySearchBinding

class SearchMusicActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySearchBinding

    companion object {
        /**
         * 启动搜索页面
         * @param context 上下文
         * @param searchLocal 是否搜索本地音源
         * @param searchNet 是否搜索网络音源
         */
        @JvmStatic
        fun start(context: Context, searchLocal: Boolean, searchNet: Boolean) {
            val intent = Intent(context, SearchMusicActivity::class.java)
            // Both keys must match the strings read in showSearchFragment exactly, since no shared
            // constant ties them together.
            intent.putExtra("extra_search_local", searchLocal)
            intent.putExtra("extra_search_net", searchNet)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowStyle()
        initBinding()
        // Runs after initBinding so that the fragment container from the inflated layout already
        // exists.
        showSearchFragment()
    }

    private fun applyWindowStyle() {
        // Content draws behind the system bars, so both bars get the same color.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
        window.navigationBarColor =
            ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
    }

    private fun initBinding() {
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun showSearchFragment() {
        // An intent without these extras searches both sources, because each read defaults to
        // true.
        val searchLocal = intent.getBooleanExtra("extra_search_local", true)
        val searchNet = intent.getBooleanExtra("extra_search_net", true)
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragmentContainer, SearchFragment2.newInstance(searchLocal, searchNet))
            .commit()
    }
}
