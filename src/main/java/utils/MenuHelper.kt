package utils

import android.content.Context
import android.view.Menu
import androidx.core.content.ContextCompat
import kx.music.equalizer.player.pro.R

/** The video list's menus: icon colour, the list/grid switch and select all. */
object MenuHelper {
    fun tintMenu(menu: Menu, context: Context) {
        for (i in 0 until menu.size()) {
            menu.getItem(i).icon?.setTint(ContextCompat.getColor(context, R.color.action_mode_title))
        }
    }

    /** Offers the other view type: the grid from a list (0), the list from a grid (1). */
    fun updateViewTypeMenu(menu: Menu, context: Context, viewType: Int) {
        menu.findItem(R.id.action_list)?.isVisible = viewType == 1
        menu.findItem(R.id.action_grid)?.isVisible = viewType == 0
    }

    fun updateSelectAllMenu(menu: Menu, context: Context, allSelected: Boolean) {
        menu.findItem(R.id.action_select_all)?.setTitle(if (allSelected) R.string.video_deselect_all else R.string.video_select_all)
    }
}
