/*
 * Groups principal questions under a titled, positioned category and parcels the whole tree. Id,
 * title and position are written first, then the list, and each element is written by its own
 * writeToParcel.
 */
package com.cyrivex.tmssurvey.models

import android.os.Parcel
import android.os.Parcelable

class QuestionCategory() : Parcelable {

    var id: Int = 0
    var title: String? = null
    var position: Int = 0
    var principalQuestionList: ArrayList<PrincipalQuestions> = ArrayList()

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        position = parcel.readInt()
        // Fills the initially empty list in place, reading the nested elements with
        // PrincipalQuestions.CREATOR in the order they were written.
        parcel.readTypedList(principalQuestionList, PrincipalQuestions.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeInt(position)
        parcel.writeTypedList(principalQuestionList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionCategory> {
        override fun createFromParcel(parcel: Parcel): QuestionCategory {
            return QuestionCategory(parcel)
        }

        override fun newArray(size: Int): Array<QuestionCategory?> {
            return arrayOfNulls(size)
        }
    }
}
