/*
 * Lists districts in a RecyclerView, one row per district title.
 */
package com.cyrivex.tmssurvey.adapters

import com.cyrivex.tmssurvey.models.DistrictDto

class DistrictAdapter(list: ArrayList<DistrictDto>) : TitleListAdapter<DistrictDto>(list, { it.title })
