/*
 * Lets a list tell its owner which item position was clicked.
 */
package com.cyrivex.tmssurvey.protocols

interface OnItemClickListener {
    fun onItemClicked(position: Int)
}
