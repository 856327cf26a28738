/*
 * Supplies asset data for the editor: one helper decodes a single image from the app's assets, and
 * the others return fixed lists of FilterObjects that name asset paths. Both use paths relative to
 * the assets root, so a png path from any list entry can be passed to getBitmapFromAsset. Every
 * list method builds a new ArrayList on each call, so a caller may change its copy without
 * affecting later calls.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dralelin.fastslow.motion.speedvideo.objects.FilterObjects
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

object AssetsReader {
    /**
     * Opens the asset at path and decodes it. Returns null when the asset cannot be opened,
     * because the IOException is caught and only printed. Also returns null when BitmapFactory
     * cannot decode the bytes. For example, a present image path yields a Bitmap, and a path with
     * no asset behind it yields null.
     */
    fun getBitmapFromAsset(context: Context, path: String): Bitmap? {
        var bitmap: Bitmap? = null
        val assetManager = context.assets
        // Declared outside the try so that finally can close it. It stays null when open throws,
        // and the safe call then skips close.
        var istr: InputStream? = null
        try {
            istr = assetManager.open(path)
            bitmap = BitmapFactory.decodeStream(istr)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            istr?.close()
        }
        return bitmap
    }

    /**
     * Returns sixteen entries numbered 0 to 15. Each pairs a png file and an acv file of the same
     * number under filter/. The list position matches that number, so index 5 holds filter/5.png
     * and filter/5.acv. The boolean argument is false for every entry.
     */
    fun getDrawableFromAssetsFilter(context: Context): ArrayList<FilterObjects> {
        val list = ArrayList<FilterObjects>()
        list.add(FilterObjects("filter/0.png", "filter/0.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/1.png", "filter/1.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/2.png", "filter/2.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/3.png", "filter/3.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/4.png", "filter/4.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/5.png", "filter/5.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/6.png", "filter/6.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/7.png", "filter/7.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/8.png", "filter/8.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/9.png", "filter/9.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/10.png", "filter/10.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/11.png", "filter/11.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/12.png", "filter/12.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/13.png", "filter/13.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/14.png", "filter/14.acv", false, Contants.Filter.FILTER0))
        list.add(FilterObjects("filter/15.png", "filter/15.acv", false, Contants.Filter.FILTER0))

        return list
    }

    /**
     * Returns fourteen single-path entries, 1.png to 14.png, under frame1x1/. Unlike the filter
     * list, numbering starts at 1, so index 0 holds 1.png and index i holds (i + 1).png.
     */
    fun getDrawableFromAssetsFrame1x1(context: Context): ArrayList<FilterObjects> {
        val list = ArrayList<FilterObjects>()
        list.add(FilterObjects("frame1x1/1.png", false))
        list.add(FilterObjects("frame1x1/2.png", false))
        list.add(FilterObjects("frame1x1/3.png", false))
        list.add(FilterObjects("frame1x1/4.png", false))
        list.add(FilterObjects("frame1x1/5.png", false))
        list.add(FilterObjects("frame1x1/6.png", false))
        list.add(FilterObjects("frame1x1/7.png", false))
        list.add(FilterObjects("frame1x1/8.png", false))
        list.add(FilterObjects("frame1x1/9.png", false))
        list.add(FilterObjects("frame1x1/10.png", false))
        list.add(FilterObjects("frame1x1/11.png", false))
        list.add(FilterObjects("frame1x1/12.png", false))
        list.add(FilterObjects("frame1x1/13.png", false))
        list.add(FilterObjects("frame1x1/14.png", false))

        return list
    }

    /**
     * Same shape as the 1x1 list: fourteen entries, frame16x9/1.png to 14.png, each passed false,
     * with index i holding (i + 1).png.
     */
    fun getDrawableFromAssetsFrame16x9(context: Context): ArrayList<FilterObjects> {
        val list = ArrayList<FilterObjects>()
        list.add(FilterObjects("frame16x9/1.png", false))
        list.add(FilterObjects("frame16x9/2.png", false))
        list.add(FilterObjects("frame16x9/3.png", false))
        list.add(FilterObjects("frame16x9/4.png", false))
        list.add(FilterObjects("frame16x9/5.png", false))
        list.add(FilterObjects("frame16x9/6.png", false))
        list.add(FilterObjects("frame16x9/7.png", false))
        list.add(FilterObjects("frame16x9/8.png", false))
        list.add(FilterObjects("frame16x9/9.png", false))
        list.add(FilterObjects("frame16x9/10.png", false))
        list.add(FilterObjects("frame16x9/11.png", false))
        list.add(FilterObjects("frame16x9/12.png", false))
        list.add(FilterObjects("frame16x9/13.png", false))
        list.add(FilterObjects("frame16x9/14.png", false))

        return list
    }

    /**
     * Same shape as the 1x1 list: frame9x16/1.png to 14.png, each passed false, with index i
     * holding (i + 1).png.
     */
    fun getDrawableFromAssetsFrame9x16(context: Context): ArrayList<FilterObjects> {
        val list = ArrayList<FilterObjects>()
        list.add(FilterObjects("frame9x16/1.png", false))
        list.add(FilterObjects("frame9x16/2.png", false))
        list.add(FilterObjects("frame9x16/3.png", false))
        list.add(FilterObjects("frame9x16/4.png", false))
        list.add(FilterObjects("frame9x16/5.png", false))
        list.add(FilterObjects("frame9x16/6.png", false))
        list.add(FilterObjects("frame9x16/7.png", false))
        list.add(FilterObjects("frame9x16/8.png", false))
        list.add(FilterObjects("frame9x16/9.png", false))
        list.add(FilterObjects("frame9x16/10.png", false))
        list.add(FilterObjects("frame9x16/11.png", false))
        list.add(FilterObjects("frame9x16/12.png", false))
        list.add(FilterObjects("frame9x16/13.png", false))
        list.add(FilterObjects("frame9x16/14.png", false))

        return list
    }

    /**
     * Same shape as the 1x1 list: frame3x4/1.png to 14.png, each passed false, with index i
     * holding (i + 1).png.
     */
    fun getDrawableFromAssetsFrame3x4(context: Context): ArrayList<FilterObjects> {
        val list = ArrayList<FilterObjects>()
        list.add(FilterObjects("frame3x4/1.png", false))
        list.add(FilterObjects("frame3x4/2.png", false))
        list.add(FilterObjects("frame3x4/3.png", false))
        list.add(FilterObjects("frame3x4/4.png", false))
        list.add(FilterObjects("frame3x4/5.png", false))
        list.add(FilterObjects("frame3x4/6.png", false))
        list.add(FilterObjects("frame3x4/7.png", false))
        list.add(FilterObjects("frame3x4/8.png", false))
        list.add(FilterObjects("frame3x4/9.png", false))
        list.add(FilterObjects("frame3x4/10.png", false))
        list.add(FilterObjects("frame3x4/11.png", false))
        list.add(FilterObjects("frame3x4/12.png", false))
        list.add(FilterObjects("frame3x4/13.png", false))
        list.add(FilterObjects("frame3x4/14.png", false))

        return list
    }

    /**
     * Same shape as the 1x1 list: frame4x3/1.png to 14.png, each passed false, with index i
     * holding (i + 1).png.
     */
    fun getDrawableFromAssetsFrame4x3(context: Context): ArrayList<FilterObjects> {
        val list = ArrayList<FilterObjects>()
        list.add(FilterObjects("frame4x3/1.png", false))
        list.add(FilterObjects("frame4x3/2.png", false))
        list.add(FilterObjects("frame4x3/3.png", false))
        list.add(FilterObjects("frame4x3/4.png", false))
        list.add(FilterObjects("frame4x3/5.png", false))
        list.add(FilterObjects("frame4x3/6.png", false))
        list.add(FilterObjects("frame4x3/7.png", false))
        list.add(FilterObjects("frame4x3/8.png", false))
        list.add(FilterObjects("frame4x3/9.png", false))
        list.add(FilterObjects("frame4x3/10.png", false))
        list.add(FilterObjects("frame4x3/11.png", false))
        list.add(FilterObjects("frame4x3/12.png", false))
        list.add(FilterObjects("frame4x3/13.png", false))
        list.add(FilterObjects("frame4x3/14.png", false))

        return list
    }
}
