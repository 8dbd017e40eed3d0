package com.fenvaro.music.base.net.entity

import explore.ExploreSong
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicItemKtTest {
    // A page of twenty results converts within one second: each still gets its own id, and so
    // does the player's song made from it.
    @Test
    fun songsConvertedTogetherGetDistinctIds() {
        val details = (1..20).map { ExploreSong(serverDataId = "s-$it", title = "Song $it").toDetail() }

        assertEquals(20, details.map { it.id }.toSet().size)
        assertEquals(20, details.map { it.toMusic().id }.toSet().size)
    }
}
