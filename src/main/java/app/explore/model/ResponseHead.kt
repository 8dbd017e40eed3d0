/*
 * Holds a response status code and message, read from code and msg.
 */
package app.explore.model

import com.google.gson.annotations.SerializedName

data class ResponseHead(
    @SerializedName("code") var code : Int,
    @SerializedName("msg") var msg : String
    )
