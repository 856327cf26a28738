/*
 * Builds a title-less confirmation dialog from its layout and ties its two text views to closing
 * it, with only OK passing anything on to the caller's OnButtonClicked.
 */
package com.dralelin.fastslow.motion.speedvideo.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Asks before leaving a screen with unsaved work. OK calls the listener, then closes the dialog;
 * cancel only closes it.
 */
class ConfirmDialog(activity: Activity, private val onButtonClicked: OnButtonClicked) : Dialog(activity) {

    init {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        // The !! throws at construction if the layout lacks this id.
        findViewById<TextView>(R.id.tv_ok)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonClicked.onOkClicked()
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }

    /**
     * Cancel and Back close the dialog without any call, so the caller hears only about OK.
     */
    interface OnButtonClicked {
        fun onOkClicked()
    }
}
