/*
 * Compose views for the lyric screens, each painted from the background, text and accent colour
 * ints of a LyricColors. A tap on a menu row or a dialog button calls dispose() on a
 * ComposeHandle. show draws a song's title above a link row that passes the same LyricData back to
 * its caller.
 */
package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.ComposeHandle
import kx.music.equalizer.player.pro.R
import model.LyricColors
import model.LyricData
import model.LyricMoreItem

/** The lyric "more" menu: one row per item; a tap closes the menu and runs the item. */
@Composable
fun LyricMoreList(items: List<LyricMoreItem>, lyricColors: LyricColors, handle: ComposeHandle) {
    // The column's background is the lyric background colour, so rows draw on it with only padding
    // between them.
    Column(Modifier.background(Color(lyricColors.background)).padding(8.dp)) {
        for (item in items) {
            BasicText(
                stringResource(item.titleRes),
                Modifier.fillMaxWidth().clickable {
                    // dispose() is called before onClick, so the item's action runs after the
                    // menu's handle is already disposed.
                    handle.dispose()
                    item.onClick()
                }.padding(12.dp),
                style = TextStyle(color = Color(lyricColors.text), fontSize = 16.sp)
            )
        }
    }
}

/** A confirm dialog, closed at first (its handle's dispose() shows it). */
@Composable
fun resetDialog(
    title: String,
    message: String,
    negativeText: String,
    lyricColors: LyricColors,
    onPositiveClick: () -> Unit
): ComposeHandle = ComposeHandle.create(shown = false) { handle ->
    Column(Modifier.background(Color(lyricColors.background)).padding(16.dp)) {
        BasicText(title, style = TextStyle(color = Color(lyricColors.text), fontSize = 18.sp, fontWeight = FontWeight.Bold))
        BasicText(message, Modifier.padding(vertical = 12.dp), style = TextStyle(color = Color(lyricColors.text), fontSize = 15.sp))
        // The buttons are pushed to the right end of a full-width row: the negative text first,
        // then the platform's OK string.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            val buttonStyle = TextStyle(color = Color(lyricColors.accent), fontSize = 15.sp)
            // The negative button only disposes the handle, and onPositiveClick is not called.
            BasicText(negativeText, Modifier.clickable { handle.dispose() }.padding(12.dp), style = buttonStyle)
            BasicText(stringResource(android.R.string.ok), Modifier.clickable {
                // The order is the reverse of the menu's: the positive action runs first, then the
                // handle is disposed.
                onPositiveClick()
                handle.dispose()
            }.padding(12.dp), style = buttonStyle)
        }
    }
}

/** The song whose music info changed, with a row that hands it to clickListener. */
@Composable
fun show(lyricData: LyricData, clickListener: (LyricData) -> Unit, lyricColors: LyricColors) {
    Column(Modifier.fillMaxWidth().background(Color(lyricColors.background)).padding(16.dp)) {
        BasicText(lyricData.title, style = TextStyle(color = Color(lyricColors.text), fontSize = 18.sp))
        // The link row hands the whole lyricData, not only its title, to clickListener, and it is
        // drawn in the accent colour to set it apart from the title above.
        BasicText(
            stringResource(R.string.lyric_edit_song_info),
            Modifier.clickable { clickListener(lyricData) }.padding(vertical = 12.dp),
            style = TextStyle(color = Color(lyricColors.accent), fontSize = 15.sp)
        )
    }
}
