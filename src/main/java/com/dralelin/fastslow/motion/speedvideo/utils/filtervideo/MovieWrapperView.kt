/*
 * A FrameLayout subclass that keeps FrameLayout's construction and measurement behaviour.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.filtervideo

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.FrameLayout

class MovieWrapperView : FrameLayout {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stores again the size that super.onMeasure already set, so the measured result stays the
        // same.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

}
