/*
 * Keeps the full generic explore response type for Gson, despite type erasure.
 */
package com.fenvaro.music.base.net.repository

import com.fenvaro.music.base.net.entity.MusicItem
import com.google.gson.reflect.TypeToken

class ExploreResponseType :
    TypeToken<MusicItem.ApiResponse<MusicItem.ExploreData>>()
