/*
 * Holds one survey respondent's household, location, demographic and photo-file details as
 * nullable strings plus an integer id. It can be flattened into an Android Parcel so a respondent
 * can be passed between components. writeToParcel and the Parcel constructor must visit the fields
 * in the same order, and CREATOR ties them together.
 */
package com.cyrivex.tmssurvey.models

import android.os.Parcel
import android.os.Parcelable

class RespondentDto(): Parcelable {
    /**
     * Defaults to 0 on a new instance and is always written, so a fresh object parcels as id 0.
     */
    var respondentTblId : Int = 0
    var householdNumber : String? = null
    var latitude : String? = null
    var longitude : String? = null
    var elevation : String? = null
    var entryDate : String? = null
    var district : String? = null
    var provience : String? = null
    var municipality : String? = null
    var wardNumber: String? = null
    var name : String? = null
    var gender : String? = null
    var ethinicCaste : String? = null
    var contactNumber : String? = null
    var age : String? = null
    var education : String? = null
    var religion : String? = null
    var occupation : String? = null
    var imageFileName : String? = null

    var status : String? = null


    /**
     * Reads the fields back in exactly the order writeToParcel wrote them: one int, then nineteen
     * strings. Adding, removing or reordering a field on only one side shifts every later value
     * into the wrong property.
     */
    constructor(parcel: Parcel) : this() {

        respondentTblId = parcel.readInt()
        householdNumber = parcel.readString()
        latitude = parcel.readString()
        longitude = parcel.readString()
        elevation = parcel.readString()
        entryDate = parcel.readString()
        district = parcel.readString()
        provience = parcel.readString()
        municipality = parcel.readString()
        wardNumber = parcel.readString()
        name = parcel.readString()
        gender = parcel.readString()
        ethinicCaste = parcel.readString()
        contactNumber = parcel.readString()
        age = parcel.readString()
        education = parcel.readString()
        religion = parcel.readString()
        occupation = parcel.readString()
        imageFileName = parcel.readString()
        status = parcel.readString()
    }

    /**
     * Meant for logging. imageFileName appears under the label xphoto, so search the output for
     * that label rather than for the property name.
     */
    override fun toString(): String {
        return "RespondentDto(respondentTblId=$respondentTblId, householdNumber=$householdNumber, latitude=$latitude, longitude=$longitude, elevation=$elevation, entryDate=$entryDate, district=$district, provience=$provience, municipality=$municipality, wardNumber=$wardNumber, name=$name, gender=$gender, ethinicCaste=$ethinicCaste, contactNumber=$contactNumber, age=$age, education=$education, religion=$religion, occupation=$occupation, xphoto=$imageFileName)"
    }

    /**
     * A null string is written as a null marker, and readString gives null back for it, so unset
     * fields come through the round trip still null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(respondentTblId)
        parcel.writeString(householdNumber)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(elevation)
        parcel.writeString(entryDate)
        parcel.writeString(district)
        parcel.writeString(provience)
        parcel.writeString(municipality)
        parcel.writeString(wardNumber)
        parcel.writeString(name)
        parcel.writeString(gender)
        parcel.writeString(ethinicCaste)
        parcel.writeString(contactNumber)
        parcel.writeString(age)
        parcel.writeString(education)
        parcel.writeString(religion)
        parcel.writeString(occupation)
        parcel.writeString(imageFileName)
        parcel.writeString(status)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds instances, so the name
     * must stay as it is.
     */
    companion object CREATOR : Parcelable.Creator<RespondentDto> {
        override fun createFromParcel(parcel: Parcel): RespondentDto {
            return RespondentDto(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<RespondentDto?> {
            return arrayOfNulls(size)
        }
    }


}
