/*
 * Declares the music backend's HTTP endpoints as Retrofit suspend functions. GET endpoints take
 * their arguments as query parameters, and POST endpoints send a JsonObject, UserRequest,
 * IdRequest or SongRequest body. Every reply is decoded into an ApiResponse envelope. Callers get
 * an implementation from getInstance and call it from coroutines; a non-2xx reply makes the call
 * throw HttpException instead of returning. Most payloads are typed Any, so callers pick fields
 * out themselves, while song lists, SongDetail and ExploreList decode into typed models.
 */
package com.fenvaro.lib_aimusic_data.api

import com.fenvaro.music.base.net.entity.MusicItem.ApiResponse
import app.explore.model.ExploreList
import model.IdRequest
import explore.ExploreSong as Song
import app.explore.model.SongDetail
import app.explore.model.SongRequest
import app.explore.model.UserRequest
import app.music.RetrofitFactory
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CooService {

    @GET("music/explorelist")
    suspend fun getExploreList(
        @Query("limit") limit: Int
    ): ApiResponse<Any>

    @POST("music/dailysign")
    suspend fun dailySignIn(
        @Body body: JsonObject
    ): ApiResponse<Any>

    /**
     * A path with a leading slash resolves from the host root and replaces any path in the base
     * URL, while a path without one is appended to it. With a base path of api/, this call goes to
     * music/vipsignin, but dailysign goes to api/music/dailysign.
     */
    @POST("/music/vipsignin")
    suspend fun vipSignIn(
        @Body body: JsonObject
    ): ApiResponse<Any>

    @POST("/music/getpersonatask")
    suspend fun getPersonaTask(
        @Body body: UserRequest
    ): ApiResponse<Any>

    @GET("/music/getdescbylang")
    suspend fun getSongDescData(
        @Query("lang") lang: String
    ): ApiResponse<List<Any>>

    @POST("music/gentask")
    suspend fun startGenTask(@Body body: JsonObject): ApiResponse<Any>

    @GET("/music/getsongdetail")
    suspend fun getSongDetail(
        @Query("song_id") songId: String
    ): ApiResponse<SongDetail>

    /**
     * Named queryVipOrder, but it posts to getlastvipsign.
     */
    @POST("/music/getlastvipsign")
    suspend fun queryVipOrder(
        @Body body: JsonObject
    ): ApiResponse<Any>

    @POST("music/login")
    suspend fun login(@Body body: JsonObject): ApiResponse<Any>

    @GET("music/getsong")
    suspend fun getSong(
        @Query("song_id") songId: String
    ): ApiResponse<Any>

    /**
     * Typed Unit, so callers can read only the envelope, not any data it carries.
     */
    @POST("music/upsong")
    suspend fun updateSong(@Body body: JsonObject): ApiResponse<Unit>

    @POST("music/delsong")
    suspend fun delSong(@Body body: JsonObject): ApiResponse<Any>

    @POST("music/delaccount")
    suspend fun delAccount(@Body body: JsonObject): ApiResponse<Any>

    /**
     * Boolean query values are sent as the text true or false.
     */
    @GET("music/getuser")
    suspend fun getUser(
        @Query("user_id") userId: String,
        @Query("noDetails") noDetails: Boolean
    ): ApiResponse<Any>

    @POST("music/upuserfavsong")
    suspend fun setFav(@Body request: IdRequest): ApiResponse<Unit>

    @POST("music/deluserfavsong")
    suspend fun delFav(@Body request: IdRequest): ApiResponse<Unit>

    @GET("music/getuserfavsong")
    suspend fun getFavSongs(
        @Query("user_id") userId: String,
        @Query("noDetails") noDetails: Boolean
    ): ApiResponse<List<Song>>

    @GET("music/getusersong")
    suspend fun getMySongs(
        @Query("user_id") userId: String,
        @Query("noDetails") noDetails: Boolean
    ): ApiResponse<List<Song>>

    @POST("music/upuser")
    suspend fun updateUser(@Body body: JsonObject): ApiResponse<Unit>

    @POST("music/pfunc")
    suspend fun updatePoints(@Body body: JsonObject): ApiResponse<Any>

    /**
     * The caller supplies skip and limit for every page; nothing here remembers the position
     * between calls.
     */
    @GET("music/search")
    suspend fun getSearchList(
        @Query("word") word: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("noDetails") noDetails: Boolean
    ): ApiResponse<List<Song>>

    /**
     * Same paging as getSearchList, with ranktype and sortorder passed through as given.
     */
    @GET("music/songslist")
    suspend fun getSongList(
        @Query("ranktype") ranktype: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("sortorder") sortorder: String,
        @Query("noDetails") noDetails: Boolean
    ): ApiResponse<List<Song>>

    /**
     * Versioned path that adds lang to the getSongList query.
     */
    @GET("v2/music/songlist")
    suspend fun getSongListV2(
        @Query("lang") lang: String,
        @Query("ranktype") ranktype: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("sortorder") sortorder: String,
        @Query("noDetails") noDetails: Boolean
    ): ApiResponse<List<Song>>

    @POST("music/onlisten")
    suspend fun onListen(@Body request: SongRequest): ApiResponse<Any>

    @POST("/music/genvoice")
    suspend fun genVoice(@Body body: JsonObject): ApiResponse<Any>

    @POST("/music/getvideotask")
    suspend fun getVideoTask(
        @Body body: UserRequest
    ): ApiResponse<Any>

    @POST("/music/genvideo")
    suspend fun genVideo(@Body body: JsonObject): ApiResponse<Any>

    @POST("/music/delvideo")
    suspend fun deleteVideo(@Body body: IdRequest): ApiResponse<Unit>

    @GET("music/explorelist3")
    suspend fun getExploreList3(
        @Query("noDetails") noDetails: Boolean,
    ): ApiResponse<Any>

    @GET("music/explorelist2")
    suspend fun getExploreList2(
    ): ApiResponse<Any>

    /**
     * The only explore variant whose payload is parsed into a typed model.
     */
    @GET("v2/music/explorelist4")
    suspend fun getExploreList4V2(
        @Query("lang") lang: String,
        @Query("noDetails") noDetails: Boolean,
    ): ApiResponse<ExploreList>

    @POST("music/gentask2")
    suspend fun genTask2(@Body body: JsonObject): ApiResponse<Any>

    @POST("music/canceltask")
    suspend fun cancelGenTask(@Body body: UserRequest): ApiResponse<Any>

    @POST("music/getusertask")
    suspend fun getUserTask(@Body body: UserRequest): ApiResponse<Any>

    @POST("/music/genpersona")
    suspend fun genPersona(@Body body: JsonObject): ApiResponse<Any>

    @GET("/music/getuserpersona")
    suspend fun getUserPersona(@Query("user_id") userId: String): ApiResponse<Any>

    /**
     * Separation methods call the server's vocal-removal endpoints, so the method names and paths
     * differ.
     */
    @POST("/music/getvocalremovalinfo")
    suspend fun getSeparationTask(
        @Body body: UserRequest
    ): ApiResponse<Any>

    @POST("/music/separatevocal")
    suspend fun genSeparation(
        @Body body: JsonObject
    ): ApiResponse<Any>

    @GET("/music/getuservocalremovalinfo")
    suspend fun getUserSeparation(
        @Query("user_id") userId: String
    ): ApiResponse<Any>

    @POST("/music/delvocalremovalinfo")
    suspend fun deleteSeparation(@Body body: JsonObject): ApiResponse<Unit>

    /**
     * Fetches songs for a set of ids; the caller builds the JsonObject body that carries them.
     */
    @POST("/music/getsongsbyids")
    suspend fun getSongListByIds(@Body body: JsonObject): ApiResponse<List<Song>>

    @POST("/music/uppersona")
    suspend fun updatePersona(@Body body: JsonObject): ApiResponse<Unit>

    @POST("/music/delpersona")
    suspend fun deletePersona(@Body body: JsonObject): ApiResponse<Unit>

    companion object {
        // All relative paths above resolve against this base URL; the system property
        // "music.api.server" points it elsewhere (a stand-in on this machine).
        fun getInstance(): CooService {
            // The system property is read on each getInstance call, so changing it affects only
            // services created afterwards.
            return RetrofitFactory.INSTANCE.createRetrofit(System.getProperty("music.api.server", "https://api.example/")).create(CooService::class.java)
        }
    }
}
