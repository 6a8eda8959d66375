/*
 * municipalityList starts empty and is a val, so it is filled in place.
 */
package com.cyrivex.tmssurvey.models

/**
 * A district of assets/districts.json with its municipalities.
 */
class DistrictDto {
    var id: Int = 0
    var title: String? = null
    val municipalityList: ArrayList<MunicipalityDto> = ArrayList()
}
