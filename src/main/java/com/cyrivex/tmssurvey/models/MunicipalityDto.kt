/*
 * Holds one municipality's id and title; id stays 0 until set.
 */
package com.cyrivex.tmssurvey.models

class MunicipalityDto {
    var id: Int = 0
    var title: String? = null
}
