/*
 * Describes one survey question node: its position, nesting level, parent id, code, whether it
 * takes an answer, and its answer options. It round-trips through a Parcel so it can be handed
 * between Android components.
 */
package com.cyrivex.tmssurvey.models

import android.os.Parcel
import android.os.Parcelable

class SubQuestion() : Parcelable {
    var id = 0
    var position = 0
    var level = 0
    var title: String? = null
    var answerable = false
    var answerType: String? = null
    var parentId = 0
    var questionCode = 0
    var answerOptionList: ArrayList<AnswerOptionsV2> = arrayListOf()

    /**
     * Field order mirrors writeToParcel. The boolean arrives as a byte, and any nonzero value
     * reads as true.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        position = parcel.readInt()
        level = parcel.readInt()
        title = parcel.readString()
        answerable = parcel.readByte() != 0.toByte()
        answerType = parcel.readString()
        parentId = parcel.readInt()
        questionCode = parcel.readInt()
        // Fills the already-created empty list in place, so the property keeps the same list
        // object.
        parcel.readTypedList(answerOptionList, AnswerOptionsV2.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(position)
        parcel.writeInt(level)
        parcel.writeString(title)
        parcel.writeByte(if (answerable) 1 else 0)
        parcel.writeString(answerType)
        parcel.writeInt(parentId)
        parcel.writeInt(questionCode)
        // Writes the options as a typed list with no class names, which is why reading them back
        // needs the AnswerOptionsV2 creator.
        parcel.writeTypedList(answerOptionList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubQuestion> {
        override fun createFromParcel(parcel: Parcel): SubQuestion {
            return SubQuestion(parcel)
        }

        override fun newArray(size: Int): Array<SubQuestion?> {
            return arrayOfNulls(size)
        }
    }


}
