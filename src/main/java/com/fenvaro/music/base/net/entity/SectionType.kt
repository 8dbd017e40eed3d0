/*
 * Enumerates explore section kinds and makes them Parcelable by hand: each value is written as its
 * constant name and read back by looking that name up.
 */
package com.fenvaro.music.base.net.entity

import android.os.Parcel
import android.os.Parcelable

enum class SectionType : Parcelable {
    NEW, TRENDING, FEATURED, POPULAR, HOT, RANKINGS,
    GENRES, EMOTION, MOOD,
    PURE_VIBES, RECOMMENDED, INSTRUMENTS, GLOBAL,
    NONE, SEARCH;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<SectionType> {
        /**
         * A null string throws at !!. A name with no matching constant makes valueOf throw
         * IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<SectionType?>(size)
    }
}
