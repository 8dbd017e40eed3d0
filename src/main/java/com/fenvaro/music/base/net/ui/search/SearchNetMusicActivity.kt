/*
 * Opens a screen for searching network music with no caller options. onCreate styles the window,
 * inflates the search layout and places a SearchFragment in its container. onSetupEmpty and
 * onPostSetup run before and after that step but have empty bodies, so setupContent does the only
 * setup work.
 */
package com.fenvaro.music.base.net.ui.search

import androidx.core.content.res.ResourcesCompat
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import res.ResourceColors
import res.ViewIds
import ui.binding.ActivitySearchBinding

class SearchNetMusicActivity : AppCompatActivity(){

    private lateinit var binding: ActivitySearchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowStyle()
        initBinding()
        onSetupEmpty()
        // Must stay after initBinding, because the fragment goes into a container from the
        // inflated layout.
        setupContent()
        onPostSetup()
    }

    private fun onSetupEmpty() {

    }

    private fun setupContent() {
        showNetSearchFragment()
    }

    private fun onPostSetup() {

    }

    private fun showNetSearchFragment() {
        // No arguments or intent extras reach the fragment here, so it is built the same way on
        // every launch.
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragmentContainer, SearchFragment.newInstance())
            .commit()
    }

    private fun applyWindowStyle() {
        // Content draws behind the system bars, so the same color is used for both.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
        window.navigationBarColor =
            ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
    }

    private fun initBinding() {
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    companion object{

    }
}
