/*
 * Backs the province, district and municipality lists. Each row is inflated from row_title into
 * StringAdapter's holder and shows the text that titleOf gives for its item. A click passes the
 * row's position to onItemClickListener, and the owner reads the item back through getItem.
 */
package com.cyrivex.tmssurvey.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.protocols.OnItemClickListener

/**
 * Shows the title of each item as one row, like StringAdapter; clicks report the row's index in
 * itemList.
 */
open class TitleListAdapter<T>(private val itemList: ArrayList<T>, private val titleOf: (T) -> String?) :
    RecyclerView.Adapter<StringAdapter.ViewHolder>() {

    /**
     * While this is null, row clicks do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Throws for a position outside 0 until itemList.size.
     */
    fun getItem(position: Int): T = itemList[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringAdapter.ViewHolder {
        return StringAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_title, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: StringAdapter.ViewHolder, position: Int) {
        // A null title leaves the row's text empty.
        holder.tvTitle.text = titleOf(itemList[position])
        holder.itemView.setOnClickListener {
            // The position is captured when the row is bound, but the listener is read at click
            // time. A listener set after binding still receives clicks.
            onItemClickListener?.onItemClicked(position)
        }
    }
}
