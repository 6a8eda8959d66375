/*
 * Models a question tree in which each node has text, type, position, set number, headers, its
 * answer options and child nodes of the same type. Parcelling recurses: writeTypedList on children
 * calls each child's writeToParcel, and reading uses Questions.CREATOR to the same depth.
 */
package com.cyrivex.tmssurvey.models

import android.os.Parcel
import android.os.Parcelable

class Questions() : Parcelable {
    var questionId: Int = 0
    var questionText: String? = null
    var type: String? = null
    var position: Int = 0
    var setNumber: Int = 0
    var questionHeader: String? = null
    var subHeader: String? = null
    val answerOptionList: ArrayList<AnswerOptions> = ArrayList()
    /**
     * Holds nested Questions of the same class, and an empty list ends the recursion when
     * parcelling.
     */
    val children: ArrayList<Questions> = ArrayList()

    constructor(parcel: Parcel) : this() {
        questionId = parcel.readInt()
        questionText = parcel.readString()
        type = parcel.readString()
        position = parcel.readInt()
        setNumber = parcel.readInt()
        questionHeader = parcel.readString()
        subHeader = parcel.readString()
        // Options must be read before children to match the write order; otherwise the child data
        // would be parsed as options.
        parcel.readTypedList(answerOptionList, AnswerOptions.CREATOR)
        parcel.readTypedList(children, Questions.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionId)
        parcel.writeString(questionText)
        parcel.writeString(type)
        parcel.writeInt(position)
        parcel.writeInt(setNumber)
        parcel.writeString(questionHeader)
        parcel.writeString(subHeader)
        parcel.writeTypedList(answerOptionList)
        parcel.writeTypedList(children)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Questions> {
        override fun createFromParcel(parcel: Parcel): Questions {
            return Questions(parcel)
        }

        override fun newArray(size: Int): Array<Questions?> {
            return arrayOfNulls(size)
        }
    }
}
