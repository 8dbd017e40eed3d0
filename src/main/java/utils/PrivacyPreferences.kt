package utils

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import lib.video.core.ui.fragment.PinCodeFragment

/** The private videos' password: a PIN, set on the PIN screen. */
object PrivacyPreferences {
    fun getPassword(context: Context): Flow<String?> = flowOf(PinCodeFragment.getStoredPin(context))

    /** 0: a PIN, the only kind there is. */
    fun getPasswordType(context: Context): Flow<Int> = flowOf(0)
}
