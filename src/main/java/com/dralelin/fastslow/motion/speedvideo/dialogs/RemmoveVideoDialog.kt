/*
 * Inflates the remove-video layout into a title-less dialog and ties its remove and cancel text
 * views to the matching OnButtonClicked methods.
 */
package com.dralelin.fastslow.motion.speedvideo.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Asks before a video is deleted. Each button calls the listener, then closes the dialog.
 */
class RemmoveVideoDialog(activity: Activity, private val onButtonClicked: OnButtonClicked) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_remmove_video)
        // The !! on each lookup throws at construction if the layout lacks tv_remove or tv_cancel.
        findViewById<TextView>(R.id.tv_remove)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonClicked.onRemoveVideo()
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonClicked.onCancelRemove()
                dismiss()
            }
        })
    }

    /**
     * Back closes the dialog with neither call, so onCancelRemove covers only the cancel button.
     */
    interface OnButtonClicked {
        fun onRemoveVideo()
        fun onCancelRemove()
    }
}
