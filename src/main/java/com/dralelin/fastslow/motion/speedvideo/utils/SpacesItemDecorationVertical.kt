/*
 * Gives a RecyclerView uniform vertical gaps of one pixel size: with space 16, the first item
 * starts 16 below the top and consecutive items are 16 apart.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spacing for vertical lists: space below every item, and above the first.
 */
class SpacesItemDecorationVertical(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space
        }
    }
}
