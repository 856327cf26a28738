/*
 * Wires a title-less warning dialog so that the OK button and the dialog's cancel path lead to
 * separate OnButtonClicked methods.
 */
package com.dralelin.fastslow.motion.speedvideo.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Says that sound goes off above 2x. OK calls onOkClicked, then closes the dialog. Back or a touch
 * outside cancels it, which calls backPressOrFocusOutSide instead.
 */
class WarningDialog(activity: Activity, private val onButtonClicked: OnButtonClicked) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_warning)
        // Back already cancels a dialog by default; this adds touches outside the window to the
        // same cancel path.
        setCanceledOnTouchOutside(true)
        // dismiss() does not cancel, so OK never reaches this listener.
        setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                onButtonClicked.backPressOrFocusOutSide()
            }
        })
        // Throws at construction if the layout lacks tv_ok.
        findViewById<TextView>(R.id.tv_ok)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonClicked.onOkClicked()
                dismiss()
            }
        })
    }

    /**
     * Each closing by the user brings exactly one of these calls: OK dismisses, while Back and
     * outside touches cancel.
     */
    interface OnButtonClicked {
        fun onOkClicked()
        fun backPressOrFocusOutSide()
    }
}
