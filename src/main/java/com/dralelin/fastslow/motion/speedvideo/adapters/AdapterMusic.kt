package com.dralelin.fastslow.motion.speedvideo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.objects.MusicObject
import com.dralelin.fastslow.motion.speedvideo.utils.Utils

import java.util.ArrayList

/**
 * ListView adapter for music rows. ls must be non-null, and the view fields below are overwritten
 * on each getView call.
 */
class AdapterMusic(var ls: ArrayList<MusicObject>?, private val context: Context) : BaseAdapter() {
    lateinit var tv_name: TextView
    lateinit var iv_image: ImageView
    lateinit var iv_play: ImageView

    override fun getCount(): Int {
        return ls!!.size
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getItem(position: Int): MusicObject {
        return ls!!.get(position)
    }

    // create a view that contains the data for a specific position
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.item_music, null)
        }
        // Lookups run on every call, including reused rows.
        tv_name = view!!.findViewById(R.id.tv_name)
        iv_image = view.findViewById(R.id.iv_image)
        iv_play = view.findViewById(R.id.iv_play)
        val musicObject = getItem(position)
        tv_name.setText(musicObject.name)
        // idAlbum must be non-null. When no bitmap comes back, iv_image shows the plain music
        // icon, not the art of a song that the reused row showed before.
        val bm = Utils.getImageAudio(view.getContext(), musicObject.idAlbum!!)

        if (bm != null) {
            iv_image.setImageBitmap(bm)
        } else {
            iv_image.setImageResource(R.drawable.ic_music)
        }

        if (musicObject.isStatus) {
            iv_play.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift
            // between playing and idle rows.
            iv_play.visibility = View.INVISIBLE
        }

        // Return the completed view to render on screen
        return view
    }

}
