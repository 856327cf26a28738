// Stands in for a phone's launcher and its screen: starts the app's MainActivity in Robolectric with
// the host installed, lets the user allow storage when the app asks, and prints the screen shown.
package com.dralelin.fastslow.motion.speedvideo.host

import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.screens.activities.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog

/**
 * The start command's main (mvn -q test-compile exec:java@start): runs StartScreen and exits 0 when
 * it ran, 1 when it failed (the failure printed).
 */
object Start {

    @JvmStatic
    fun main(args: Array<String>) {
        // As the tests run (surefire's argLine): android-all is instrumented here, not fetched
        // pre-instrumented.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
        }
        val result = JUnitCore().run(StartScreen::class.java)
        for (failure in result.failures) {
            System.err.println(failure.testHeader)
            System.err.println(failure.trace)
        }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Run by Start only: its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {

    @Test
    fun start() {
        Host.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // At its first start the app asks for storage; the user taps Allow.
        val request = Shadows.shadowOf(activity).lastRequestedPermission
        if (request != null) {
            val permissions = request.requestedPermissions
            Shadows.shadowOf(activity.application).grantPermissions(*permissions)
            // The result reaches the activity at once, without the pause and resume that a phone's
            // permission dialog causes.
            activity.onRequestPermissionsResult(request.requestCode, permissions,
                    IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle()

        println("Screen: " + activity.javaClass.simpleName)
        printView(activity.window.decorView, 1)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("Dialog: " + dialog.javaClass.simpleName)
            printView(dialog.window!!.decorView, 1)
        }
    }

    /** Prints each shown view (it and its parents VISIBLE): id name or "-", class, and text. */
    private fun printView(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        var id = "-"
        if (view.id != View.NO_ID) {
            try {
                id = view.resources.getResourceEntryName(view.id)
            } catch (e: Resources.NotFoundException) {
            }
        }
        var line = "  ".repeat(depth) + id + " " + view.javaClass.simpleName
        if (view is TextView) line += " \"" + view.text + "\""
        println(line)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printView(view.getChildAt(i), depth + 1)
        }
    }
}
