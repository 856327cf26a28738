/*
 * Shows each filter as an asset thumbnail in a RecyclerView list, built from the FilterObjects in
 * ls. onBindViewHolder loads each row's image from the app's assets with Glide. It also shows the
 * tv_click overlay only for items whose isStatus is true. Tapping a thumbnail passes that row's
 * position to the OnClickFilter given at construction.
 */
package com.dralelin.fastslow.motion.speedvideo.adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.objects.FilterObjects

import java.util.ArrayList

class AdapterFilter(private val mContext: Context,
var ls: ArrayList<FilterObjects>?, private val onClickFilter: OnClickFilter) : RecyclerView.Adapter<AdapterFilter.FilterHolder>() {
    private var isEffect = false

    /**
     * ls must be non-null here and in onBindViewHolder and getItemCount, or the !! throws a
     * NullPointerException.
     */
    fun getItem(position:Int): FilterObjects{
        return ls!!.get(position);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_image, parent, false)
        return FilterHolder(view)
    }

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        val filterObject:FilterObjects = ls!!.get(position)

        holder.thumbnail.visibility = View.VISIBLE

        Glide.with(mContext).load(Uri.parse("file:///android_asset/" + filterObject.iv_review!!)).into(holder.thumbnail)
        holder.thumbnail.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The position passed on is the one captured when this holder was last bound.
                onClickFilter.onClickFilter(position)
            }

        })
        // Holders are recycled, so both branches set visibility explicitly. Otherwise a reused row
        // could keep the overlay of the item it showed before.
        if (filterObject.isStatus){
            holder.tv_click.visibility = View.VISIBLE
        }
        else{
            holder.tv_click.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return ls!!.size
    }

    inner class FilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var thumbnail: ImageView
        internal var tv_click: TextView

        init {
            thumbnail = itemView.findViewById(R.id.iv_image)
            tv_click = itemView.findViewById(R.id.tv_back)
        }
    }

   interface OnClickFilter{
        fun onClickFilter(position: Int)
    }
}
