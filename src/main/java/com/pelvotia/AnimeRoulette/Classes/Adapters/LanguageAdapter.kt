/*
 * Shows each language as a row with a flag image and title, and reports row taps to one listener
 * the caller registers. The tap handler is attached once per holder and looks up its item at tap
 * time, so it stays correct after recycling.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Models.LanguageModel
import com.pelvotia.AnimeRoulette.R

class LanguageAdapter(private val languages: List<LanguageModel>) :
    RecyclerView.Adapter<LanguageAdapter.MyViewHolder>() {
    /**
     * Null until setOnItemClick is called; taps before then are ignored by the safe call below.
     */
    private var onItemClick: ((LanguageModel) -> Unit)? = null

    fun setOnItemClick(listener: (LanguageModel) -> Unit) { onItemClick = listener }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon = view.findViewById<ImageView>(R.id.flag_icon)
        var title = view.findViewById<TextView>(R.id.flag_language)
        var container = view.findViewById<RelativeLayout>(R.id.flag_holder)

        init {
            view.setOnClickListener {
                // bindingAdapterPosition is read when the tap happens rather than captured at
                // bind, so a recycled holder reports the language it now shows.
                onItemClick?.invoke(languages[bindingAdapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.language_card, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val items = languages[position]
        holder.icon.setImageResource(items.image)
        holder.title.text = items.title

    }

    override fun getItemCount(): Int {
       return languages.size
    }

}
