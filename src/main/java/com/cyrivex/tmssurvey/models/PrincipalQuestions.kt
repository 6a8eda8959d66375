package com.cyrivex.tmssurvey.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable principal question. The constructor reads its fields in the same order
 * writeToParcel writes them.
 */
class PrincipalQuestions() : Parcelable {
    var id: Int = 0
    var title: String? = null
    var subHeader: String? = null
    var questionNumber: Int = 0
    var answerType: String? = null
    var position: Int = 0
    var specialQuestion: String? = null
    /**
     * Starts empty on every instance, so callers can add to it without a null check.
     */
    var questionList: ArrayList<Question> = ArrayList()

    /**
     * Reads must follow the write sequence int, string, string, int, string, int, string, list. Any
     * mismatch shifts the remaining values.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        subHeader = parcel.readString()
        questionNumber = parcel.readInt()
        answerType = parcel.readString()
        position = parcel.readInt()
        specialQuestion = parcel.readString()
        parcel.readTypedList(questionList, Question.CREATOR)
    }

    /**
     * Keep this order identical to the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(subHeader)
        parcel.writeInt(questionNumber)
        parcel.writeString(answerType)
        parcel.writeInt(position)
        parcel.writeString(specialQuestion)
        parcel.writeTypedList(questionList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrincipalQuestions> {
        override fun createFromParcel(parcel: Parcel): PrincipalQuestions {
            return PrincipalQuestions(parcel)
        }

        override fun newArray(size: Int): Array<PrincipalQuestions?> {
            return arrayOfNulls(size)
        }
    }
}
