/*
 * Lists respondent records as RecyclerView rows, each showing a serial number, name, address,
 * entry date and a sync button whose state follows the record's status. Taps on the row and on the
 * button both go to one optional listener as the row position, which callers can turn back into a
 * record with getItem.
 */
package com.cyrivex.tmssurvey.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.models.RespondentDto
import com.cyrivex.tmssurvey.protocols.OnRespondentDetailClickListener

import java.util.ArrayList

class SurveyAdapter(private val allRespondentInfo: ArrayList<RespondentDto>) :
    RecyclerView.Adapter<SurveyAdapter.ViewHolder>() {
    var onRespondentDetailClickListener: OnRespondentDetailClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvAddress: TextView = itemView.findViewById(R.id.tvAddress)
        val btnSync: MaterialButton = itemView.findViewById(R.id.btnSync)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvSno: TextView = itemView.findViewById(R.id.tvSno)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_respondent, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return allRespondentInfo.size
    }

    /**
     * Returns the record at the given adapter position and throws if the position is outside the
     * list.
     */
    fun getItem(position: Int): RespondentDto {
        return allRespondentInfo[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Serial numbers start at 1, so position 0 shows 1; the digits follow the default locale.
        holder.tvSno.text= String.format("%d",position+1)
        holder.tvName.text = String.format("Name: %s", allRespondentInfo[position].name)
        // With provience A, district B, municipality C and ward 5, this reads "Address: A, B,
        // C-5".
        holder.tvAddress.text = String.format(
            "Address: %s, %s, %s-%s",
            allRespondentInfo[position].provience,
            allRespondentInfo[position].district,
            allRespondentInfo[position].municipality,
            allRespondentInfo[position].wardNumber
        )
        holder.tvDate.text = allRespondentInfo[position].entryDate
        // Already synced respondents cannot be synced again
        if (allRespondentInfo[position].status == "synced") {
            holder.btnSync.isEnabled = false
            holder.btnSync.text = "Synced"
        } else {
            holder.btnSync.isEnabled = true
            holder.btnSync.text = "Sync"
        }
        // A disabled view does not receive clicks, so this fires only for rows that are not yet
        // synced.
        holder.btnSync.setOnClickListener {
            onRespondentDetailClickListener?.onSycnClicked(position)
        }
        holder.itemView.setOnClickListener {
            onRespondentDetailClickListener?.onItemClicked(position)
        }
    }
}
