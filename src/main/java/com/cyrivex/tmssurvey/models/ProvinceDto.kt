/*
 * districtList starts empty and is never reassigned, so it is filled in place.
 */
package com.cyrivex.tmssurvey.models

/**
 * A province of assets/districts.json with its districts.
 */
class ProvinceDto {
    var id: Int = 0
    var title: String? = null
    val districtList: ArrayList<DistrictDto> = ArrayList()
}
