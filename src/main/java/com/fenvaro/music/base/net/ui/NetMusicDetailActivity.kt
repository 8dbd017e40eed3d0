/*
 * Shows one music detail by placing MusicDetailFragment in the container view, using the detail,
 * section and type passed as intent extras. start writes those extras under the same keys that
 * readIntentExtras reads, so the two must change together. onCreate colors the system bars,
 * inflates the layout, reads the extras, then adds the fragment, so the container exists before
 * the transaction commits.
 */
package com.fenvaro.music.base.net.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import ui.binding.ActivitySearchBinding
import res.ResourceColors
import res.ViewIds

/**
 * Net detail screen: hosts [MusicDetailFragment].
 */
class NetMusicDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySearchBinding
    private lateinit var sectionType: SectionType
    private var type: String = ""
    private var detail: MusicItem.Detail? = null

    private fun readIntentExtras() {
        type = intent.getStringExtra("type") ?: ""
        sectionType = intent.getParcelableExtra("section") ?: SectionType.NONE
        detail = intent.getParcelableExtra("detail")
    }

    private fun showDetailFragment() {
        // Without a detail extra, no fragment is added and the container stays empty.
        val d = detail ?: return
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragmentContainer, MusicDetailFragment.newInstance(d, sectionType, type))
            .commit()
    }

    /**
     * 系统栏颜色
     */
    private fun applySystemBarColors() {
        // Lets content draw behind the system bars before their colors are set.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
        window.navigationBarColor = ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
    }

    /**
     * 填充视图
     */
    private fun inflateBinding() {
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * 初始化内容
     */
    private fun initContent() {
        showDetailFragment()
    }

    /**
     * 初始化后
     */
    private fun onPostInit() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarColors()
        inflateBinding()
        // Must run before initContent, because showDetailFragment reads detail and the lateinit
        // sectionType, which would throw if not yet assigned.
        readIntentExtras()
        initContent()
        onPostInit()
    }

    companion object {
        fun start(context: Context, detail: MusicItem.Detail, sectionType: SectionType, type: String) {
            val intent = Intent(context, NetMusicDetailActivity::class.java)
            intent.putExtra("detail", detail)
            intent.putExtra("type", type)
            // The cast selects the Parcelable overload of putExtra, so getParcelableExtra can read
            // the value back.
            intent.putExtra("section", sectionType as Parcelable)
            context.startActivity(intent)
        }
    }
}
