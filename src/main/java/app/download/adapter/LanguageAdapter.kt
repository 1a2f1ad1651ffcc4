/*
 * Shows flag items, each a name and a drawable, in a RecyclerView and passes the tapped item to a
 * listener. The three-argument constructor sets the context, list and listener that binding reads.
 * The adapter keeps the caller's list rather than a copy, so changes to it appear only after a
 * notify call.
 */
package app.download.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teldevo.hd.free.all.videodownloader.R

import com.bumptech.glide.Glide

import app.listeners.FlagSelectListener
import app.model.FlagItem

class LanguageAdapter() :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private lateinit var mContext: Context
    private lateinit var list: ArrayList<FlagItem>
    private lateinit var callBack: FlagSelectListener


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * This is the constructor to use: the no-argument one leaves all three lateinit fields unset,
     * and the first getItemCount call would then throw.
     */
    constructor(mContext: Context, list: ArrayList<FlagItem>, callBack: FlagSelectListener): this(){
        this.mContext = mContext
        this.list = list
        this.callBack = callBack
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val flagItem = list[position]
        holder.textView.text = flagItem.flagName
        // flagImage is a drawable resource id, so it goes through load(Int) rather than the URL
        // strings of the other adapters.
        Glide.with(mContext).load(flagItem.flagImage).into(holder.imageView)

        // This is set on every bind, so a recycled row reports the item it now shows, not the one
        // it was created for.
        holder.itemView.setOnClickListener {
            callBack.onFlagSelected(flagItem)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_app_language, parent, false)

        )
    }


    class LanguageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var textView: TextView = itemView.findViewById(R.id.textView)


    }


}
