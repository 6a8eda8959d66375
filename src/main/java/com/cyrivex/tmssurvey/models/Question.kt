/*
 * Describes one question with its ids, texts, position and a list of sub-questions, and parcels it
 * field by field so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must keep one order: three ints, four strings, an int, two strings, then the typed
 * sub-question list.
 */
package com.cyrivex.tmssurvey.models

import android.os.Parcel
import android.os.Parcelable

class Question() : Parcelable {
    var id: Int = 0
    var questionnaireId: Int = 0
    var questionCategoryId: Int = 0

    var title: String? = null
    var subHeader: String? = null
    var questionNumber: String? = null
    var answerType: String? = null

    var position: Int = 0
    var specialQuestion: String? = null
    var questionCategory: String? = null
    /**
     * This field is not written to or read from the Parcel, so a rebuilt Question always has null
     * here.
     */
    var caAnswers: CaAnswer? = null


    /**
     * Starts empty, and the Parcel constructor fills this same list in place through
     * SubQuestion.CREATOR.
     */
    var subQuestionList: ArrayList<SubQuestion> = ArrayList()

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        questionnaireId = parcel.readInt()
        questionCategoryId = parcel.readInt()
        title = parcel.readString()
        subHeader = parcel.readString()
        questionNumber = parcel.readString()
        answerType = parcel.readString()
        position = parcel.readInt()
        specialQuestion = parcel.readString()
        questionCategory = parcel.readString()
        // Must stay last, matching writeTypedList at the end of writeToParcel.
        parcel.readTypedList(subQuestionList, SubQuestion.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(questionnaireId)
        parcel.writeInt(questionCategoryId)
        parcel.writeString(title)
        parcel.writeString(subHeader)
        parcel.writeString(questionNumber)
        parcel.writeString(answerType)
        parcel.writeInt(position)
        parcel.writeString(specialQuestion)
        parcel.writeString(questionCategory)
        parcel.writeTypedList(subQuestionList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }
}
