/*
 * Shows a title-less progress dialog that cannot be cancelled; the screen writes either a percent
 * or a free text into its single text view.
 */
package com.dralelin.fastslow.motion.speedvideo.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Shown while a video is being made. Back and touches outside do not close it; the screen
 * dismisses it when the work ends.
 */
class ProcessingDialog(activity: Activity) : Dialog(activity) {
    private val tv_percent: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_processing)
        setCancelable(false)
        // Looked up once, after setContentView has inflated the layout, and shared by both
        // uploadDiag overloads.
        tv_percent = findViewById<TextView>(R.id.tv_percent)!!
    }

    /**
     * Shows the progress as a percent, for example 45 gives "45%".
     */
    fun uploadDiag(percent: Int) {
        // The number is shown as given, with no clamping to 0..100.
        tv_percent.text = "$percent%"
    }

    /**
     * Shows the text as it is, for steps whose progress is not known.
     */
    fun uploadDiag(text: String) {
        tv_percent.text = text
    }
}
