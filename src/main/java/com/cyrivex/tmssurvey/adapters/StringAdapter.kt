/*
 * Shows a list of strings as tappable RecyclerView rows with alternating background colours and
 * reports the index of a tapped row through an optional listener.
 */
package com.cyrivex.tmssurvey.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.protocols.OnItemClickListener

import java.util.ArrayList

class StringAdapter(private val stringList : ArrayList<String>) : RecyclerView.Adapter<StringAdapter.ViewHolder>() {
     class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
         val tvTitle : TextView = itemView.findViewById(R.id.tvTitle)
     }

    /**
     * Set by the caller; while it is null, tapping a row does nothing.
     */
    var onItemClickListener : OnItemClickListener ? =null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_title,parent,false))
    }

    override fun getItemCount(): Int {
        return stringList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = stringList[position]
        // Alternate row background colours
        if(position %2==0){
            holder.itemView.setBackgroundColor(Color.parseColor("#c4e3ed"))
        }
        else{
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        holder.itemView.setOnClickListener {
            // Reports the position captured when the row was bound.
            onItemClickListener?.onItemClicked(position)
        }
    }
}
