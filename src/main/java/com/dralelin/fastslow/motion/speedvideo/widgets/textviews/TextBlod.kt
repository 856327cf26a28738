/*
 * Gives a compat TextView the system's bold sans-serif face: each of the three constructors passes
 * its arguments straight to the parent, and the shared init block then sets the typeface.
 */
package com.dralelin.fastslow.motion.speedvideo.widgets.textviews

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A TextView in the system's bold sans-serif.
 */
class TextBlod : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // The init block runs after whichever parent constructor was called, so this replaces any
        // face that the parent applied from XML attributes.
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }
}
