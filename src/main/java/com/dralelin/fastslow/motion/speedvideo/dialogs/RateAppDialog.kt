/*
 * Inflates the rating layout into a title-less dialog and ties its rate and cancel text views to
 * the matching OnButtonClicked methods.
 */
package com.dralelin.fastslow.motion.speedvideo.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Asks for a rating when the user leaves the app. Each button calls the listener, then closes the
 * dialog.
 */
class RateAppDialog(activity: Activity, private val onButtonClicked: OnButtonClicked) : Dialog(activity) {

    init {
        // Must come before setContentView; Android refuses a window feature requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rate_app)
        findViewById<TextView>(R.id.tv_rate)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonClicked.onRateClicked()
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The caller hears of cancel as well as rate, so each button tap brings exactly
                // one call.
                onButtonClicked.onCancelClicked()
                dismiss()
            }
        })
    }

    /**
     * Back closes the dialog without calling either method, as no cancel listener is set.
     */
    interface OnButtonClicked {
        fun onRateClicked()
        fun onCancelClicked()
    }
}
