/*
 * Lists videos in a RecyclerView, one row per VideoObject in ls. Each row shows the name, a size
 * string from Utils.sizeMB and a duration string from Utils.MMStohhmmss. Glide loads the row's
 * thumbnail from the video's file path and falls back to the launcher icon if loading fails. A tap
 * on the row sends the bound position to OnClickVideo.onClickVideo. A tap on the remove icon sends
 * it to onRemoveVideo, so the callback owner decides what those positions mean.
 */
package com.dralelin.fastslow.motion.speedvideo.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.objects.VideoObject
import com.dralelin.fastslow.motion.speedvideo.utils.Utils

import java.io.File
import java.util.ArrayList

class AdapterVideo(var ls: ArrayList<VideoObject>?, private val context: Context, private val onClickVideo: OnClickVideo) : RecyclerView.Adapter<AdapterVideo.VideoHolder>() {

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }

    /**
     * ls must be non-null, or the !! throws; an index outside 0 until size throws from the list.
     */
    fun getItem(i: Int): VideoObject {
        return ls!![i]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        // create a new view
        val inflater = LayoutInflater.from(context)
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // it to RecyclerView to attach the row.
        val view = inflater.inflate(R.layout.item_video, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val videoObject = getItem(position)
        holder.tv_name.setText(videoObject.name)
        holder.tv_size.setText(Utils.sizeMB(videoObject.size))
        holder.tv_duration.setText(Utils.MMStohhmmss(videoObject.duration))
        Glide.with(context).load(Uri.fromFile(File(videoObject.path!!))).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                holder.iv_image.setImageResource(R.mipmap.ic_launcher)
                // Returning true marks the failure as handled, so Glide does not apply its own
                // error handling to the target. This keeps the launcher icon set just above.
                return true
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // Returning false lets Glide place the loaded drawable into iv_image as usual.
                return false
            }
        }).into(holder.iv_image)
        holder.ln_itemvideo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The position is the one captured at bind time for this holder.
                onClickVideo.onClickVideo(position)
            }

        })

        holder.iv_remove.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The adapter does not change ls itself; any removal and refresh is left to the
                // callback owner.
                onClickVideo.onRemoveVideo(position)
            }

        })
    }


    /**
     * ls must be non-null here as well, or the !! throws.
     */
    override fun getItemCount(): Int {
        return ls!!.size
    }

    inner class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var iv_image: ImageView
        internal var iv_remove: ImageView
        internal var tv_name: TextView
        internal var tv_duration: TextView
        internal var tv_size: TextView
        internal var rl_check: RelativeLayout
        internal var ln_itemvideo: LinearLayout

        init {
            iv_image = view.findViewById(R.id.iv_video)
            iv_remove = view.findViewById(R.id.iv_remove_video)
            tv_name = view.findViewById(R.id.tv_name)
            tv_duration = view.findViewById(R.id.tv_duration)
            tv_size = view.findViewById(R.id.tv_size)
            rl_check = view.findViewById(R.id.ln_check)
            ln_itemvideo = view.findViewById(R.id.ln_itemvideo)
        }
    }

    /**
     * Implemented by the screen that owns the list, so it receives both row taps and remove taps
     * by position.
     */
    interface OnClickVideo{
        fun onRemoveVideo(position: Int)
        fun onClickVideo(position: Int)
    }
}
