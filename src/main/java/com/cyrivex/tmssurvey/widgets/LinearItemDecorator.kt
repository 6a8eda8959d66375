/*
 * getItemOffsets runs for each child on every layout, and the last row gets space both above and
 * below. With space 8 in a 3-row list, rows are 8 px apart and there is 8 px under the last.
 */
package com.cyrivex.tmssurvey.widgets

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space pixels above each row of a vertical list and below the last one.
 */
class LinearItemDecorator(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = space
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = space
        }
    }
}
