/*
 * Streams a file from any URL as an unbuffered ResponseBody, which the caller must close.
 */
package com.fenvaro.lib_aimusic_data.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import okhttp3.ResponseBody

interface DownloadService {
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
