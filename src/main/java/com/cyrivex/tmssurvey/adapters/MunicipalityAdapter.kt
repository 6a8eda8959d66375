/*
 * Lists municipalities in a RecyclerView, one row per municipality title.
 */
package com.cyrivex.tmssurvey.adapters

import com.cyrivex.tmssurvey.models.MunicipalityDto

class MunicipalityAdapter(list: ArrayList<MunicipalityDto>) : TitleListAdapter<MunicipalityDto>(list, { it.title })
