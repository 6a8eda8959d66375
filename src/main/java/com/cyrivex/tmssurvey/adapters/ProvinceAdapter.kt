/*
 * Lists provinces in a RecyclerView, one row per province title.
 */
package com.cyrivex.tmssurvey.adapters

import com.cyrivex.tmssurvey.models.ProvinceDto

class ProvinceAdapter(list: ArrayList<ProvinceDto>) : TitleListAdapter<ProvinceDto>(list, { it.title })
