/*
 * Feeds a fixed array of strings to a list view, one row per entry, with each item id equal to its
 * position. getView inflates a row only when no recycled view is offered, and keeps its TextView
 * in a ViewHolder stored as the view's tag. It then fills in the text and colours the row.
 */
package com.cyrivex.tmssurvey.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cyrivex.tmssurvey.R

class TitleAdapter(private val titleArray: Array<String>) : BaseAdapter() {

    /**
     * Holds the looked-up title view so a recycled row skips findViewById.
     */
    class ViewHolder {
        lateinit var tvTitle: TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View

        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(parent?.context).inflate(R.layout.row_question_option, parent, false).apply {
                holder.tvTitle = this.findViewById(R.id.tvTitle) as TextView
            }
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        // This is set on every call because a recycled row still shows the text of its previous
        // position.
        holder.tvTitle.text = titleArray[position]

        // alternate row colours
        if (position % 2 == 0) {
            // Positions 0 and 2 get the tint and position 1 gets white; the else branch is needed
            // so a recycled tinted row is reset.
            view.setBackgroundColor(Color.parseColor("#c4e3ed"))
        } else {
            view.setBackgroundColor(Color.WHITE)
        }

        return view
    }

    override fun getItem(position: Int): String = titleArray[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = titleArray.size
}
