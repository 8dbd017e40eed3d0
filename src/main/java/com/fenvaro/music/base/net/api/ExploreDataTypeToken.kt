/*
 * Subclassing TypeToken keeps the full generic response type visible to Gson at runtime.
 */
package com.fenvaro.music.base.net.api

import com.fenvaro.music.base.net.entity.MusicItem
import com.google.gson.reflect.TypeToken

internal class ExploreDataTypeToken
    : TypeToken<MusicItem.ApiResponse<MusicItem.ExploreData>>()
