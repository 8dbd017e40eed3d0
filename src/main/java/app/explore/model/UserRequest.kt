/*
 * Wraps a single user id, serialized under the user_id key.
 */
package app.explore.model

import com.google.gson.annotations.SerializedName

data class UserRequest(
    @SerializedName("user_id") var user_id: String
)
