/*
 * Shows premium service cards with a title and description, and for entries flagged hasMore
 * reveals a learn-more label and passes the entry's action to Init.OpenBrowser on tap. Visibility
 * and click behaviour both hinge on the same flag, checked once at bind and again at tap.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.PermiumModel
import com.pelvotia.AnimeRoulette.R

class PremiumAdapter(private val servicesList:List<PermiumModel>): RecyclerView.Adapter<PremiumAdapter.MyViewHolder>() {
    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var title = view.findViewById<TextView>(R.id.thum_title_prem)
        var desc = view.findViewById<TextView>(R.id.thum_desc_prem)
        var more = view.findViewById<TextView>(R.id.learn_more_text)
        var layout = view.findViewById<ConstraintLayout>(R.id.Holder_prem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.prem_layout, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val itemSer = servicesList[position]
        holder.title.text = itemSer.title
        holder.desc.text = itemSer.desc
        // Comparing with true means only an exact true shows the label; false, or null if the
        // field is nullable, hides it with GONE so it takes no space.
        if (itemSer.hasMore == true){
            holder.more.visibility = View.VISIBLE
        } else {
            holder.more.visibility = View.GONE
        }

        holder.layout.setOnClickListener {
            // When hasMore is not true the card still receives taps but does nothing.
            if (itemSer.hasMore == true){
                // Init is used only for its OpenBrowser helper.
                val init = Init()
                val context = holder.itemView.context
                init.OpenBrowser(context, itemSer.action)
            }
        }
    }

    override fun getItemCount(): Int {
        return servicesList.size
    }

}
