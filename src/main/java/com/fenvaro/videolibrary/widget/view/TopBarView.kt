/*
 * Builds a toolbar from an inflated layout whose visible parts follow a set of boolean mode flags,
 * read first from XML attributes and later rewritten by the show methods. Every flag change ends
 * in refreshViews, which derives each view's visibility from the flags and rewires the toggle and
 * search-open clicks. Clicks and text edits are forwarded to one SearchBarListener, and are
 * silently dropped while none is set. The list or grid choice lives in listMode and is drawn by
 * updateModeBackground.
 */
package com.fenvaro.videolibrary.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import kx.music.equalizer.player.pro.R
import util.KeyboardUtil
import java.util.Locale

/** Custom top bar that adapts across normal, search, more, and selection modes. */
class TopBarView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    /**
     * Assigned first thing in initView, before any code that reads its resources; being lateinit,
     * reading it earlier would throw.
     */
    private lateinit var mContext: Context

    private var btnBack: ImageButton? = null
    private var btnSearch: ImageButton? = null
    private var btnSort: ImageButton? = null
    private var btnLayout: ImageButton? = null
    private var llGrid: LinearLayout? = null
    private var llList: LinearLayout? = null
    private var llActions: LinearLayout? = null
    private var tvTitle: AppCompatTextView? = null
    private var rlSearch: RelativeLayout? = null
    private var rlSelectSearch: RelativeLayout? = null

    /**
     * Readable from outside but assigned only by initView.
     */
    var etSearch: AppCompatEditText? = null
        private set
    var etSelectSearch: AppCompatEditText? = null
        private set

    var ivClear: AppCompatImageView? = null
        private set
    private var ivSelectClear: AppCompatImageView? = null
    private var ivFilter: AppCompatImageView? = null
    private var ivMore: AppCompatImageView? = null
    private var cbSelectAll: AppCompatCheckBox? = null

    private var ivSearchToggle: AppCompatImageView? = null
    private var ivSearchOpen: AppCompatImageView? = null

    /**
     * refreshViews derives every visibility from these flags, so change them only on a path that
     * ends in refreshViews; selectSearchActive is the exception, flipped directly by the
     * search-open and toggle clicks.
     */
    private var toolsVisible: Boolean = true
    private var searchMode: Boolean = false
    private var cancelMode: Boolean = false
    private var checked: Boolean = false
    private var moreVisible: Boolean = false
    private var selectSearchMode: Boolean = false
    private var selectSearchActive: Boolean = false
    private var selectionMode: Boolean = false
    /**
     * Starts true, so the list option is highlighted first; only the list and grid clicks change
     * it.
     */
    private var listMode: Boolean = true

    init {
        initView(context, attrs)
    }

    /**
     * Order matters: attributes are read before inflation, views are looked up before refreshViews
     * uses them, and listeners are attached last, when no SearchBarListener is set yet.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        mContext = context
        // Each attribute defaults to false, so a bare TopBarView shows the title and toggle while
        // refreshViews hides the tools, search field, select-all box and more icon.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView)
        toolsVisible = typedArray.getBoolean(R.styleable.TopBarView_toolsVisible, false)
        searchMode = typedArray.getBoolean(R.styleable.TopBarView_searchMode, false)
        cancelMode = typedArray.getBoolean(R.styleable.TopBarView_cancelMode, false)
        moreVisible = typedArray.getBoolean(R.styleable.TopBarView_moreVisible, false)
        selectSearchMode = typedArray.getBoolean(R.styleable.TopBarView_selectSearchMode, false)
        selectionMode = typedArray.getBoolean(R.styleable.TopBarView_selectionMode, false)
        // All values are copied into fields before the typed array is recycled.
        typedArray.recycle()

        // Inflating with this as the root attaches the layout's children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.layout_top_bar, this)

        btnBack = findViewById(R.id.btn_back)
        btnSearch = findViewById(R.id.btn_search)
        ivSearchToggle = findViewById(R.id.iv_search_toggle)
        tvTitle = findViewById(R.id.tv_title)
        btnSort = findViewById(R.id.btn_sort)
        btnLayout = findViewById(R.id.btn_layout)

        rlSearch = findViewById(R.id.rl_search)
        etSearch = findViewById(R.id.et_search)
        ivClear = findViewById(R.id.iv_clear)
        ivFilter = findViewById(R.id.iv_filter)
        ivMore = findViewById(R.id.iv_more)

        cbSelectAll = findViewById(R.id.cb_select_all)
        cbSelectAll?.buttonTintList = ResourcesCompat.getColorStateList(context.resources, R.color.check_box_tint, null)

        rlSelectSearch = findViewById(R.id.rl_select_search)
        etSelectSearch = findViewById(R.id.et_select_search)
        ivSelectClear = findViewById(R.id.iv_select_clear)
        ivSearchOpen = findViewById(R.id.iv_search_open)

        llActions = findViewById(R.id.ll_actions)
        llList = findViewById(R.id.ll_list)
        llGrid = findViewById(R.id.ll_grid)

        // Draws the initial highlight and visibility before any click can arrive.
        updateModeBackground(listMode)
        refreshViews()

        // Each click is forwarded through a safe call, so it does nothing while no listener is
        // set.
        btnBack?.setOnClickListener { listener?.onBackClick() }
        btnSearch?.setOnClickListener { listener?.onSearchClick() }
        btnSort?.setOnClickListener { listener?.onSortClick() }
        btnLayout?.setOnClickListener { listener?.onLayoutClick() }
        ivFilter?.setOnClickListener { listener?.onFilterClick() }
        cbSelectAll?.setOnClickListener { listener?.onSelectAllClick() }

        // The flag and highlight are updated before the listener hears the click; clicking the
        // option already selected still reapplies it and notifies again.
        llList?.setOnClickListener {
            listMode = true
            updateModeBackground(listMode)
            listener?.onListModeClick()
        }
        llGrid?.setOnClickListener {
            listMode = false
            updateModeBackground(listMode)
            listener?.onGridModeClick()
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The clear icon shows only for non-empty text, and every change is reported, clearing
            // included: typing "a" then clearing sends "a" and then "".
            override fun afterTextChanged(s: Editable?) {
                ivClear?.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
                s?.let { listener?.onSearchTextChanged(it.toString()) }
            }
        })

        etSelectSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                ivSelectClear?.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
                s?.let { listener?.onSelectSearchTextChanged(it.toString()) }
            }
        })

        // Clearing the editable fires the watcher above, which hides the icon and reports an empty
        // string.
        ivClear?.setOnClickListener { etSearch?.text?.clear() }
        ivSelectClear?.setOnClickListener { etSelectSearch?.text?.clear() }
        ivMore?.setOnClickListener { listener?.onMoreClick() }

    }

    /**
     * true highlights the list option and false the grid option; the other option loses both its
     * background and tint. listMode is not touched here, so callers can sync the highlight without
     * changing it.
     */
    fun updateModeBackground(checkVideo: Boolean) {
        if (checkVideo) {
            llList?.background = ResourcesCompat.getDrawable(mContext.resources, R.drawable.bg_mode_selected, null)
            llList?.backgroundTintList = ResourcesCompat.getColorStateList(mContext.resources, R.color.mode_selected_tint, null)

            llGrid?.background = null
            llGrid?.backgroundTintList = null
        } else {
            llList?.background = null
            llList?.backgroundTintList = null

            llGrid?.background = ResourcesCompat.getDrawable(mContext.resources, R.drawable.bg_mode_selected, null)
            llGrid?.backgroundTintList = ResourcesCompat.getColorStateList(mContext.resources, R.color.mode_selected_tint, null)
        }
    }

    /**
     * Example after showSelectMode: normalMode is false, so the title is hidden; sort and layout
     * show; the search field, select-all box, more icon, search-open icon and toggle are hidden;
     * the actions row shows.
     */
    private fun refreshViews() {
        val normalMode = !searchMode && !selectionMode
        tvTitle?.visibility = if (normalMode) VISIBLE else GONE

        // Tools show when requested or while selecting, whatever toolsVisible says.
        val showToolsInNormalMode = toolsVisible || selectionMode
        btnSort?.visibility = if (showToolsInNormalMode) VISIBLE else GONE
        btnLayout?.visibility = if (showToolsInNormalMode) VISIBLE else GONE

        rlSearch?.visibility = if (searchMode) VISIBLE else GONE
        cbSelectAll?.visibility = if (cancelMode || selectSearchMode) VISIBLE else GONE
        cbSelectAll?.isChecked = checked
        ivMore?.visibility = if (moreVisible) VISIBLE else GONE

        ivSearchOpen?.visibility = if (selectSearchMode) VISIBLE else GONE
        ivSearchToggle?.visibility = if (!selectionMode) VISIBLE else GONE
        llActions?.visibility = if (selectionMode) VISIBLE else GONE

        // Wired only in select-search mode; opening hides this icon and the title, shows the
        // select search field and switches the toggle to the back icon, which the toggle's
        // selectSearchActive branch later reverses.
        if (selectSearchMode) {
            ivSearchOpen?.setOnClickListener {
                selectSearchActive = true
                rlSelectSearch?.visibility = VISIBLE
                it.visibility = GONE
                ivSearchToggle?.setImageResource(R.drawable.ic_top_bar_back)
                tvTitle?.visibility = GONE

                etSelectSearch?.let {
                    it.requestFocus()
                    // The keyboard is shown 300 ms later on the view's queue, after focus has been
                    // requested.
                    it.postDelayed({ KeyboardUtil.showKeyboard(it) }, 300)
                    it.customSelectionActionModeCallback
                    // The hint joins two strings, the second lowercased in the default locale,
                    // e.g. "Search" and "Videos" give "Search videos".
                    it.hint = "${mContext.getString(R.string.search_hint_action)} ${mContext.getString(R.string.search_hint_item).lowercase(Locale.getDefault())}"

                }
            }
        }

        // Each refresh while searchMode is on focuses the search field again and schedules the
        // keyboard again.
        if (searchMode) {
            etSearch?.let {
                it.requestFocus()
                it.postDelayed({ KeyboardUtil.showKeyboard(it) }, 300)
                it.customSelectionActionModeCallback
                it.hint = "${mContext.getString(R.string.search_hint_action)} ${mContext.getString(R.string.search_hint_item).lowercase(Locale.getDefault())}"
            }
        }

        // Cancels in cancel mode, closes an open select search, otherwise reports the click
        ivSearchToggle?.setOnClickListener {
            if (cancelMode) {
                listener?.onCancel()
            } else {
                // Reverses what the search-open click did; clearing the text makes the watcher
                // report "" before onCancel is called.
                if (selectSearchActive) {
                    selectSearchActive = false
                    rlSelectSearch?.visibility = GONE
                    tvTitle?.visibility = VISIBLE
                    ivSearchOpen?.visibility = VISIBLE
                    etSelectSearch?.text?.clear()
                    ivSearchToggle?.setImageResource(R.drawable.ic_top_bar_close)
                    KeyboardUtil.hideKeyboard(etSelectSearch)
                    listener?.onCancel()
                } else {
                    // Reached in any mode without cancel and without an open select search, such
                    // as normal mode.
                    listener?.onSearchToggleClick()
                }
            }

        }

        // The close icon shows in cancel or select-search mode and the back icon otherwise,
        // matching the icons the open and close clicks swap.
        ivSearchToggle?.setImageResource(if (cancelMode || selectSearchMode) R.drawable.ic_top_bar_close else R.drawable.ic_top_bar_back)

    }

    /**
     * Only one listener is held; setListener replaces any earlier one, and after clearListener all
     * events are ignored.
     */
    private var listener: SearchBarListener? = null

    fun clearListener() {
        listener = null
    }

    fun setListener(listener: SearchBarListener) {
        this.listener = listener
    }

    /**
     * Sets the layout icon shown in the tools area.
     */
    fun setLayoutImageDrawable(drawable: Drawable?) {
        btnLayout?.setImageDrawable(drawable)
    }

    /**
     * Sets the sort icon shown in the tools area.
     */
    fun setSortImageDrawable(drawable: Drawable?) {
        btnSort?.setImageDrawable(drawable)
    }

    /**
     * Sets only the text; whether the title shows depends on the mode flags.
     */
    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * Each show method rewrites every mode flag before refreshing, so no flag from an earlier mode
     * carries over; here the search field is shown and focused and the toggle reports onCancel.
     */
    fun showSearchMode() {
        searchMode = true
        cancelMode = true
        moreVisible = false
        toolsVisible = false
        selectSearchMode = false
        selectionMode = false
        refreshViews()
    }

    /**
     * Rewrites every flag, so entering it from search mode hides the search field, but any text
     * already typed in it stays.
     */
    fun showSelectMode() {
        searchMode = false
        cancelMode = false
        moreVisible = false
        toolsVisible = false
        selectSearchMode = false
        selectionMode = true
        refreshViews()
    }

    /**
     * Methods with default bodies are optional for implementers; the rest must be overridden.
     */
    interface SearchBarListener {
        fun onBackClick() {}
        fun onSearchClick()
        fun onSortClick()
        fun onLayoutClick()
        fun onFilterClick()
        fun onCancel()
        fun onMoreClick()
        fun onSearchTextChanged(title: String) {}
        fun onSelectSearchTextChanged(title: String) {}
        fun onListModeClick()
        fun onGridModeClick()
        fun onSelectAllClick() {}

        fun onSearchToggleClick()
    }
}
