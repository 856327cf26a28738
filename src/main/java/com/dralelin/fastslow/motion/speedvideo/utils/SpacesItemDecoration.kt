/*
 * Gives a RecyclerView uniform horizontal gaps of one pixel size: with space 16, the first item is
 * inset 16 from the start and every gap between items is 16.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spacing for horizontal lists: space on the right of every item, and on the left of the first.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = space
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space
        }
    }
}
